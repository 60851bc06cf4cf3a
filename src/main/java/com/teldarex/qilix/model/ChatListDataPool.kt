/*
 * Holds a fixed in-memory list of ChatListData and serves two lookups over it: one by exact title
 * and one by gender. Nothing is added or removed at runtime, so every caller sees the same entries
 * in the same order.
 */
package com.teldarex.qilix.model

/** The 28 characters, each gender in the picker's page order. */
object ChatListDataPool {
    /**
     * Fourteen entries have gender 1 and fourteen have 0; byGender keeps their listed order.
     */
    private val all = listOf(
        ChatListData("控制欲男友", "想知道你的每一个行程，只因太怕失去你。", 1),
        ChatListData("忠诚男友", "眼里只有你一个人，承诺过的事一定做到。", 1),
        ChatListData("运动男友", "阳光开朗爱打球，总想拉你一起去晨跑。", 1),
        ChatListData("霸道男友", "说一不二，却把所有偏爱都留给了你。", 1),
        ChatListData("温柔男友", "说话轻声细语，永远耐心听你讲完。", 1),
        ChatListData("傲娇男友", "嘴上说着不在乎，心里早就为你着急。", 1),
        ChatListData("幽默男友", "段子张口就来，专治你的各种不开心。", 1),
        ChatListData("高冷男友", "话不多，但每句都认真，只对你破例。", 1),
        ChatListData("贴心男友", "记得你的喜好，天冷了会提醒你加衣。", 1),
        ChatListData("学霸男友", "什么题都会解，也愿意陪你慢慢学。", 1),
        ChatListData("冰山男友", "外表冷冰冰，靠近了才知道他很暖。", 1),
        ChatListData("奶狗男友", "黏人又爱撒娇，一会儿不见就想你。", 1),
        ChatListData("腹黑男友", "笑眯眯地给你挖坑，却从不让你吃亏。", 1),
        ChatListData("稳重男友", "遇事不慌，是你最可靠的依靠。", 1),
        ChatListData("元气女友", "每天都活力满满，笑起来像小太阳。", 0),
        ChatListData("学霸女友", "成绩拔尖又认真，会监督你好好学习。", 0),
        ChatListData("撒娇女友", "软软糯糯爱撒娇，让人不忍拒绝。", 0),
        ChatListData("御姐女友", "成熟干练有主见，宠你也管着你。", 0),
        ChatListData("文艺女友", "爱读诗也爱看电影，总有说不完的故事。", 0),
        ChatListData("可爱女友", "呆萌又可爱，一句话就能逗你笑。", 0),
        ChatListData("高冷女友", "不轻易表露心意，认定了就不会变。", 0),
        ChatListData("甜美女友", "声音甜甜的，和她聊天心情都会变好。", 0),
        ChatListData("知性女友", "温和理性，能陪你聊人生也聊八卦。", 0),
        ChatListData("活泼女友", "闲不住的小话痨，带你发现新鲜事。", 0),
        ChatListData("千金女友", "有点小脾气的大小姐，其实很好哄。", 0),
        ChatListData("猫系女友", "时而慵懒时而黏人，全看心情。", 0),
        ChatListData("腼腆女友", "一说话就脸红，但会偷偷关心你。", 0),
        ChatListData("运动女友", "热爱健身和跑步，约你一起流汗。", 0)
    )

    /**
     * Titles here are unique, so at most one entry matches; an unknown title returns null.
     */
    fun getByTitle(title: String): ChatListData? = all.firstOrNull { it.title == title }

    /**
     * Any gender value other than 0 or 1 gives an empty list.
     */
    fun byGender(gender: Int): List<ChatListData> = all.filter { it.gender == gender }
}
