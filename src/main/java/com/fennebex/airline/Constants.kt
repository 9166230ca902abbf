/*
 * Collects the app's fixed values in nested objects: integer result codes, page addresses, key
 * strings, countdown tags, action names for web pages and user-facing error messages. Callers
 * reach them by qualified name, such as Constants.ResponseCode.successCode. All but three members
 * are compile-time constants. reloadWebOnResume is the only mutable one: a single global flag
 * shared by every reader, with no locking.
 */
package com.fennebex.airline

/**
 * Because the members are const, their values are copied into calling code at compile time, so
 * after changing one, rebuild every module that reads it.
 */
object Constants {

    const val code10001 = 10001

    const val code10002 = 10002

    const val code10003 = 10003

    const val webPageRequestCode = 10006


    const val extraKey = "extra_key"

    /**
     * Starts false, and nothing in this object ever resets it, so once set it stays set until some
     * caller assigns false again.
     */
    var reloadWebOnResume = false

    object ResponseCode {

        /**
         * 请求返回成功
         */
        const val successCode = 10000

        const val code20014 = 20014

        const val code201003 = 201003

        const val loginInvalidCode = 100008

        const val code201002 = 201002

        /**
         * Negative like updateRequiredCode, so it never equals the positive codes in this object.
         */
        const val failureCode = -1

        /**
         * Unlike their neighbours these are String vals, not const Ints, so they are read through
         * getters and can be compared only with strings, never with the codes above.
         */
        val firstValue = "1"
        val secondValue = "2"

        const val updateRequiredCode = -5

        const val code24005 = 24005
        const val code24003 = 24003

        const val code30001 = 30001

        const val code603002 = 603002

        const val code20003 = 20003

        const val code50006 = 50006

        const val code50007 = 50007
    }

    object URL {

        /**
         * The three addresses load the same index.html and differ only in the route after '#';
         * joinUsUrl adds a sourceFrom=login query inside that route, after the hash.
         */
        const val timetableUrl = "http://m.app.example//static/pbas/index.html#/timetable"


        /**
         * 我的任务 地址
         */
        const val missionListUrl = "http://m.app.example//static/pbas/index.html#/db/missionList"

        /**
         * 加入我们 地址
         */
        const val joinUsUrl = "http://m.app.example//static/pbas/index.html#/join-us?sourceFrom=login"

    }


    object Params {
        /**
         * 手机号
         */
        const val mobile = "mobile"
        /**
         * 密码
         */
        const val password = "password"

        const val codeToken = "codeToken"

        /**
         * verifyCode and verifycodeLower differ only in letter case; as map keys or parameter
         * names they are distinct, so a lookup with one never finds a value stored under the
         * other.
         */
        const val verifyCode = "verifyCode"

        const val verifycodeLower = "verifycode"

        const val userOperationType = "userOperationType"

        const val pageIndex = "pageIndex"
        const val page = "page"
        const val pageSize = "pageSize"



        const val token = "token"
        const val userGid = "userGid"
        const val userId = "userId"
        const val uid = "uid"

        /**
         * 贷款的uuID
         */
        const val loanUuid = "loanUuid"
    }



    object CountDownType {
        /**
         * 注册的类型
         */
        const val registerType = "register_type"
        const val pwdResetType = "pwd_reset_type"
    }

    object DeliveryDataKey {
        /**
         * 往主页面跳转
         */
        const val goToMain = "go_to_main"

        const val type = "type"

        /**
         * 获取webUrl地址
         */
        const val webUrl = "web_url"

        /**
         * 获取web title
         */
        const val webTitle = "web_title"

    }

    /**
     * Matched as exact strings, so spelling matters: most are snake_case, but goTo is 'goto',
     * toNative and checkNewVersion are camelCase, and toThirdApp and toNewWebview mix both.
     */
    object WebAction {
        const val productDetail = "product_detail"
        const val clipboard = "clipboard"
        /**
         * 跳转目标界面
         */
        const val goTo = "goto"
        /**
         * 设置标题
         */
        const val setTitle = "set_title"
        /*
        分享
         */
        const val share = "share"
        /**
         * 跳转到登陆页面
         */
        const val login = "login"
        /**
         * 退出登陆
         */
        const val logout = "logout"
        /**
         * 跳转市场
         */
        const val market = "market"
        /**
         * 刷新 贷款 token
         */
        const val refreshLoanToken = "refresh_loan_token"
        /**
         * 获取 td token
         */
        const val getTdToken = "get_tdToken"
        /**
         * web页面跳转到原生页面
         */
        const val toNative = "toNative"
        /**
         * 关闭webView
         */
        const val close = "close"
        /**
         * 恢复自动刷新
         */
        const val restoreRefresh = "restore_refresh"
        /**
         * 取消自动刷新
         */
        const val cancelRefresh = "cancel_refresh"
        /**
         * 隐藏头部
         */
        const val hideHeader = "hide_header"
        /**
         * 显示头部
         */
        const val showHeader = "show_header"

        const val bill = "bill"

        const val home = "home"
        /**
         * 邀请
         */
        const val invite = "invite"
        /**
         * 用户
         */
        const val user = "user"

        /**
         * 人脸识别
         */
        const val toFace = "to_face"

        /**
         * 是否支持webview自动刷新
         */
        const val webAutoRefresh = "web_auto_refresh"

        const val fxfqDetail = "fxfq_detail"
        /**
         *webView 跳转到第3方
         */
        const val toThirdApp = "to_thirdApp"

        /**
         *再开一个webview
         */
        const val toNewWebview = "to_newWebview"

        /**
         * 检测版本更新
         */
        const val checkNewVersion = "checkNewVersion"
    }


    object Err {

        /**
         * A String, unlike the Int codes in ResponseCode; phoneFormatMessage and phoneErrorMessage
         * below also hold identical text.
         */
        const val errorCode1001 = "1001"


        const val phoneFormatMessage = "请输入正确的手机号"

        const val accountEmptyMessage = "请输入账号"

        const val accountInvalidMessage = "请输入正确的账号"

        const val phoneErrorMessage = "请输入正确的手机号"

        const val passwordEmptyMessage = "请输入登录密码"

        const val passwordFormatMessage = "请输入8 - 16的字母及数字组合"

        const val verifyCodeEmptyMessage = "请输入验证码"

        const val networkErrorMessage = "当前网络不可用，请检查网络设置"

        const val registerFailedMessage = "注册失败"

        const val agreementRequiredMessage = "请先同意协议"

        const val getVerifyCodeFailedMessage = "获取验证码失败"

        const val changePasswordFailedMessage = "修改密码失败"

        const val loginFailedMessage = "登录失败"
    }
}
