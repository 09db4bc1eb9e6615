/*
 * Holds shared integer codes and URL constants used across the app. Values repeat between groups:
 * type_like, type_video, type_focus and great_video are all 0. A code therefore only has meaning
 * together with the group it came from.
 */
package com.taltero.app.net

object comm {

    const val auth_un = 0

    const val auth_ed = 1

    const val auth_ing = 2

    const val auth_back = 3

    const val sex_man = 0

    const val sex_women = 1

    const val code_ok = 200

    const val code_un_bind = 10004

    const val video_type_horizontal = 0

    const val video_type_vertical = 1

    const val exchange_url = "https://www.partner.example/h5/qualification/exchange"

    /**
     * Each h5 prefix ends in its query key, so an id is appended directly: this prefix plus 42
     * ends in video_id=42.
     */
    const val h5_video = "http://creator.app.example/cross?video_id="

    const val h5_vertical_video = "http://creator.app.example?video_id="

    const val h5_article = "http://creator.app.example/videoarticle?article_id="

    const val work_person = 0

    const val work_doyen = 1

    /**
     * Three numberings share this prefix: like/collect, video/article/film/comment (0 to 3), and
     * focus/fans, each starting at 0.
     */
    const val type_like = 0
    const val type_collect = 1
    const val type_video = 0
    const val type_article = 1
    const val type_comment = 3
    const val type_film = 2
    const val type_fans = 1
    const val type_focus = 0

    const val news_comment = 0
    const val news_info = 1
    const val news_news = 2

    /**
     * Play sources run from 0 to 6 with no gaps.
     */
    const val play_like = 0
    const val play_collect = 1
    const val play_my_work = 2
    const val play_doyen = 3
    const val play_film = 4
    const val play_recommend = 5
    const val play_dynamic = 6

    const val top_true = 1
    const val top_false = 0


    const val center_image = "https://assets.app.example/sys_pic/%E8%AE%A4%E8%AF%81%E4%B8%AD%E5%BF%83.png"

    /**
     * The great_ codes use the same numbers as type_video, type_article and type_film.
     */
    const val great_video = 0

    const val great_article = 1

    const val great_film = 2

    /**
     * Keys are platform display names, and get returns null for a name that is not listed, so
     * callers need a fallback image.
     */
    val platformMap = hashMapOf(
        "B站" to "https://assets.app.example/sys_pic/B%E7%AB%99%403x.png",
        "优酷" to "https://assets.app.example/sys_pic/%E4%BC%98%E9%85%B7%403x.png",
        "腾讯" to "https://assets.app.example/sys_pic/%E8%85%BE%E8%AE%AF%E8%A7%86%E9%A2%91%403x.png",
        "爱奇艺" to "https://assets.app.example/sys_pic/%E7%88%B1%E5%A5%87%E8%89%BA%403x.png",
        "乐视" to "https://assets.app.example/sys_pic/%E4%B9%90%E8%A7%86%E7%BD%91%403x.png",
        "搜狐视频" to "https://assets.app.example/sys_pic/%E6%90%9C%E7%8B%90%E8%A7%86%E9%A2%91%403x.png",
        "芒果" to "https://assets.app.example/sys_pic/%E8%8A%92%E6%9E%9C%E8%A7%86%E9%A2%91%403x.png",
        "新时光" to "https://assets.app.example/sys_pic/%E6%96%B0%E6%97%B6%E5%85%89%E5%9B%BE%E6%A0%87-05%403x.png",
        "埋堆堆" to "https://assets.app.example/sys_pic/%E5%9F%8B%E5%A0%86%E5%A0%86%403x.png",
        "PP视频" to "https://assets.app.example/sys_pic/PP%E8%A7%86%E9%A2%91%402x.png",
        "1905电影网" to "https://assets.app.example/sys_pic/1905%E7%94%B5%E5%BD%B1%E7%BD%91%403x.png",
        "央视网" to "https://assets.app.example/sys_pic/%E5%A4%AE%E8%A7%86%E7%BD%91%403x.png",
        "西瓜" to "https://assets.app.example/sys_pic/%E8%A5%BF%E7%93%9C%E8%A7%86%E9%A2%91%403x.png"

    )

}
