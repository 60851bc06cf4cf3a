package com.calbevik.common.net;

import android.content.Context;

import com.calbevik.common.model.PublicData;
import com.calbevik.common.util.ToastUtil;

/**
 * Takes a reply's data when its code is 200; otherwise shows its msg and gives null.
 */
public class ConvertUtil<T> {
    public ConvertUtil(Context context) {
    }

    public T convert(PublicData<T> model) {
        if (model == null) {
            return null;
        }
        if (model.getCode() == 200) {
            return model.getData();
        }
        ToastUtil.showShortToast(model.getMsg());
        return null;
    }
}
