/*
 * A dialog that asks for a phone number; its button posts the trimmed number as JSON to the login
 * endpoint. A 200 reply with data stores the data's string form under "token", sets "register" to
 * true, closes the dialog and calls LoginSuccess. Any other reply, or a network error, shows a
 * toast and calls LoginFail while the dialog stays open.
 */
package com.calbevik.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.google.gson.Gson;
import com.calbevik.common.R;
import com.calbevik.common.model.PublicData;
import com.calbevik.common.myinterface.LoginListener;
import com.calbevik.common.net.GenericsCallback;
import com.calbevik.common.net.HttpBuiler;
import com.calbevik.common.net.JsonGenericsSerializator;
import com.calbevik.common.util.SPUtils;
import com.calbevik.common.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * Phone login; the token the backend answers is stored under "token".
 */
public class LoginDialog extends Dialog {
    public LoginDialog(Context context, LoginListener loginListener) {
        super(context);
        setContentView(R.layout.dialog_login);
        EditText etPhone = findViewById(R.id.et_phone);
        findViewById(R.id.btn_login).setOnClickListener(v -> {
            String phone = etPhone.getText().toString().trim();
            // An empty or blank number is refused with a toast; no request is sent and neither
            // listener method runs.
            if (phone.isEmpty()) {
                ToastUtil.showShortToast("请输入手机号");
                return;
            }
            // Trimmed first, so for example an input of " 123 " is sent as {"phone":"123"}.
            Map<String, Object> map = new HashMap<>();
            map.put("phone", phone);
            HttpBuiler.postStringBuilder("http://api.example/yg-api/user/login")
                    .content(new Gson().toJson(map))
                    .build().execute(new GenericsCallback<PublicData>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtil.showShortToast("登录失败");
                    loginListener.LoginFail();
                }

                @Override
                public void onResponse(PublicData response, int id) {
                    if (response != null && response.getCode() == 200 && response.getData() != null) {
                        SPUtils.setParam("token", response.getData().toString());
                        // register is set together with the token, and only after a successful
                        // login.
                        SPUtils.setParam("register", true);
                        dismiss();
                        loginListener.LoginSuccess();
                    } else {
                        // With a non-null reply the backend's msg is shown; otherwise a fixed
                        // failure text is shown.
                        ToastUtil.showShortToast(response == null ? "登录失败" : response.getMsg());
                        loginListener.LoginFail();
                    }
                }
            });
        });
    }
}
