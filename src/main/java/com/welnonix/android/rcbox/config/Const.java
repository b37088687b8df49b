/*
 * Holds the app's shared string constants: a local asset link, stored-flag and other keys, action
 * tags, an HTTP Accept value, and a nested group of event id strings sorted by screen. Nothing
 * here has behavior; other classes read these literals, and URLConst.init reads IS_DEBUG_MODE as a
 * stored boolean flag to choose its host. Only the string values reach storage or the network, so
 * renaming a constant is harmless, while editing a value changes what is written and matched.
 */
package com.welnonix.android.rcbox.config;

public class Const {

    public static final String LOCAL_FILE_PREFIX = "file:///";
    public static final String USER_AGREEMENT_LINK = LOCAL_FILE_PREFIX + "android_asset/rcbox_user_agreement.html";

    /**
     * URLConst.init passes this to SharedPreferencesUtil.getBoolean, so the flag is looked up by
     * the value "is_debug_mode"; changing that value would leave a flag saved under the old key
     * unread.
     */
    public static final String IS_DEBUG_MODE = "is_debug_mode";
    /**
     * As with the keys below, the string value is what identifies the entry, so the constant can
     * be renamed freely but the value should stay fixed for anything already saved under it.
     */
    public static final String SP_IS_NOY_FIRST_IN_APP = "is_not_first_in_app";
    public static final String AUTHORIZATION = "authorization";
    public static final String AGENT_INFO = "agent-info";
    public static final String IS_HOME_GUIDE_HAS_SHOWN = "is_has_show_home_guide";
    public static final String IS_ACCOUNT_GUIDE_HAS_SHOWN = "is_has_show_account_guide";
    public static final String IS_RESUME_DETAIL_WARN_HINT_CLOSED = "is_resume_warn_closed";
    /**
     * Action tags are plain strings matched by value, so each must stay distinct from the others
     * in this group; two tags with the same text could not be told apart.
     */
    public static final String ACTION_EVENT_COLLECTION_CANDIDATE_CHANGED = "action_candidate_collection_changed";  // 收藏、取消收藏候选人状态发生变化
    public static final String ACTION_EVENT_CREATED_CANDIDATE = "action_created_candidate";  // 创建了新的候选人
    public static final String ACTION_EVENT_MODIFY_NEW_CANDIDATE = "action_candidate_modify_new_one";    //修改了新候选人
    public static final String ACTION_EVENT_DELETED_CREATED_CANDIDATE = "action_delete_created_candidate"; // 删除了一个创建的候选人
    public static final String ACTION_EVENT_CREATE_MODIFY_NEW_CANDIDATE = "action_candidate_create_or_modify_new_one"; // 创建或者编辑了新候选人
    public static final String ACTION_EVENT_GET_USER_INFO = "action_refresh_user_info";  // 刷新用户信息
    public static final String ACTION_EVENT_UPDATE_USER_INFO = "action_update_user_info";   // 更新用户信息
    public static final String ACTION_EVENT_SHOULD_RESET_SCAN_HISTORY = "action_refresh_scan_history";  // 需要重新加载历史记录

    public static final String HTTP_ACCEPT = "image/gif, image/jpeg, image/pjpeg, image/pjpeg, application/x-shockwave-flash, application/xaml+xml, application/vnd.ms-xpsdocument, application/x-ms-xbap, application/x-ms-application, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*";

    /**
     * Private constructor keeps the class a constant holder that cannot be instantiated from
     * outside; members are reached statically.
     */
    private Const() {}

    // 友盟统计id
    public static class UMAgentId {
        // 登录页
        public static final String LOGIN_AGENT_CLICK_PROTOCOL_ID = "v1_protocol_click";    // 协议
        /**
         * Each id starts with a screen prefix, v1 for login through v8 for the created-candidate
         * list, so equal suffixes on different screens still give distinct ids, e.g.
         * v3_remark_click, v4_remark_click and v6_remark_click.
         */
        public static final String LOGIN_AGENT_CLICK_SMS_CODE_ID = "v1_quarify_click";  // 获取验证码
        public static final String LOGIN_AGENT_CLICK_LOGIN_ID = "v1_login_click";   // 登录按钮

        // 首页
        public static final String HOME_AGENT_CLICK_SEARCH_EDIT_TEXT_ID = "v2_search_click";
        /**
         * Load-more and load-all ids pair as slope and slopeBottom for this screen; the same pair
         * repeats under v3 and v4, so another list screen would follow the pattern with its own
         * prefix.
         */
        public static final String HOME_AGENT_LIST_LOAD_MORE_ID = "v2_slope_click";
        public static final String HOME_AGENT_LIST_LOAD_ALL_ID = "v2_slopeBottom_click";
        public static final String HOME_AGENT_CLICK_COLLECTION_ID = "v2_examineCollect_click";
        public static final String HOME_AGENT_CLICK_TO_RESUME_DETAIL_ID = "v2_examine_click";
        public static final String HOME_AGENT_CLICK_TO_CREATE_NEW_CANDIDATE_ID = "v2_new_click";
        public static final String HOME_AGENT_CLICK_TO_COLLECTION_ID = "v2_collect_click";
        public static final String HOME_AGENT_CLICK_TO_ACCOUNT_ID = "v2_set_click";
        public static final String HOME_AGENT_CLICK_UN_COLLECTION_ID = "v2_examineCollectCancel_click";
        public static final String HOME_AGENT_CLICK_REMOVE_RECORD_ID = "v2_removeRecord_click";

        // 搜索页
        public static final String SEARCH_AGENT_CLICK_DO_SEARCH_ID = "v3_search_click";    // 进行搜索
        public static final String SEARCH_AGENT_CLICK_SHOW_HISTORY_ID = "v3_searchHistory_click";  // 展开历史记录
        public static final String SEARCH_AGENT_CLICK_HIDE_HISTORY_ID = "v3_searchHistory_close"; // 收起历史记录
        public static final String SEARCH_AGENT_DELETE_HISTORY_ITEM_ID = "v3_searchHistoryDelet_click";    // 删除搜索历史
        public static final String SEARCH_AGENT_CLICK_HISTORY_ITEM_ID = "v3_searchHistory_item_click";   // 点击某一项历史
        public static final String SEARCH_AGENT_CLICK_SHOW_ADVANCE_SEARCH_ID = "v3_advancedSearch_click";  // 展开高级搜索
        public static final String SEARCH_AGENT_CLICK_HIDE_ADVANCE_SEARCH_ID = "v3_retractAdvancedSearch_click";  // 收起高级搜索
        public static final String SEARCH_AGENT_SET_ADVANCE_SEARCH__CONDITION_SCHOOL_ID = "v3_graduation_click"; // 设置毕业学校搜索条件
        public static final String SEARCH_AGENT_SET_ADVANCE_SEARCH__CONDITION_COMPANY_ID = "v3_company_click"; // 设置目前公司搜索条件
        public static final String SEARCH_AGENT_SET_ADVANCE_SEARCH__CONDITION_YEARS_ID = "v3_yearsOfWorking_click"; // 设置工作年限搜索条件
        public static final String SEARCH_AGENT_SET_ADVANCE_SEARCH__CONDITION_DEGREE_ID = "v3_educationBackground_click"; // 设置学历搜索条件

        public static final String SEARCH_AGENT_CLICK_LIST_LOAD_MORE_ID = "v3_slope_click";  // 搜索结果列表加载更多
        public static final String SEARCH_AGENT_CLICK_LIST_LOAD_ALL_ID = "v3_slopeBottom_click"; // 搜索结果全部加载完成
        public static final String SEARCH_AGENT_CLICK_REMARK_ID = "v3_remark_click";    // 点击“编辑”候选人
        public static final String SEARCH_AGENT_CLICK_TO_RESUME_DETAIL_ID = "v3_examineResume_number"; // 进入简历预览
        public static final String SEARCH_AGENT_CLICK_COLLECTION_ID = "v3_colllectResume_number"; // 收藏候选人
        public static final String SEARCH_AGENT_CLICK_UN_COLLECTION_ID = "v3_collectCancel_click"; // 取消收藏候选人

        // 收藏记录页
        public static final String COLLECTION_AGENT_CLICK_REMARK_ID = "v4_remark_click";
        public static final String COLLECTION_AGENT_CLICK_UN_COLLECTION_ID = "v4_collectCancel_click";
        public static final String COLLECTION_AGENT_LOAD_MORE_ID = "v4_slope_click";
        public static final String COLLECTION_AGENT_LOAD_ALL_ID = "v4_slopeBottom_click";
        public static final String COLLECTION_AGENT_CLICK_TO_RESUME_DETAIL_ID = "v4_examineResume_number";

        // 个人中心
        public static final String PERSON_AGENT_CLICK_UPDATE_NOW = "v5_updateNow_click";
        public static final String PERSON_AGENT_CLICK_UPDATE_LATER = "v5_updateLater_click";
        public static final String PERSON_AGENT_CLICK_TO_FEEDBACK = "v5_feesback_click";
        public static final String PERSON_AGENT_CLICK_LOGOUT_CANCEL = "v5_logoutCancel_click";
        public static final String PERSON_AGENT_CLICK_LOGOUT_SUBMIT = "v5_logoutConfirm_click";
        public static final String PERSON_AGENT_CLICK_TO_COLLECT = "v5_collectPage_click";
        public static final String PERSON_AGENT_CLICK_TO_GUIDE = "v5_guidePage_click";
        public static final String PERSON_AGENT_CLICK_TO_NEW = "v5_newResume_click";
        public static final String PERSON_AGENT_CLICK_TO_EDIT_NAME = "v5_nicknameEdit_click";
        public static final String PERSON_AGENT_CLICK_TO_SAVE_NAME = "v5_nicknameEditSuccess_click";
        public static final String PERSON_AGENT_CLICK_FEEDBACK_SUCCESS = "v5_feesbackSucces_click";
        public static final String PERSON_AGENT_CLICK_TO_EDIT_PORTRAIT = "v5_headPortraitChange_click";


        // 候选人详情页
        public static final String CANDIDATE_DETAIL_AGENT_CLICK_COLLECT = "v6_collect_click";
        public static final String CANDIDATE_DETAIL_AGENT_CLICK_COLLECT_CANCLE = "v6_collectCancel_click";
        public static final String CANDIDATE_DETAIL_AGENT_CLICK_ADD_REMARK_ID = "v6_remark_click";
        public static final String CANDIDATE_DETAIL_AGENT_CLICK_EDIT_REMARK_ID = "v6_modifyRemark_candidate";
        public static final String CANDIDATE_DETAIL_AGENT_CLICK_TO_ONLINE = "v6_online_candidate";
        /**
         * Confirm and cancel of the same dialog get separate ids so the two outcomes are counted
         * apart; the same split appears for logout under v5 and remark editing under v6.
         */
        public static final String CANDIDATE_DETAIL_AGENT_CLICK_CALL_SUBMIT = "v6_callConfirm_click";
        public static final String CANDIDATE_DETAIL_AGENT_CLICK_CALL_CANCLE = "v6_callCancel_click";
        public static final String CANDIDATE_DETAIL_AGENT_CLICK_CLOSE_PROMPTING = "v6_withoutShare_click";
        public static final String CANDIDATE_DETAIL_AGENT_CLICK_EDIT_DIALOG_SURE_BUTTON_ID = "v6_commitRemark_click";
        public static final String CANDIDATE_DETAIL_AGENT_CLICK_EDIT_DIALOG_CANCEL_BUTTON_ID = "v6_remarkCancel_click";

        // 创建候选人
        public static final String NEW_CANDIDATE_AGENT_CHECK_EMPTY_SEX = "v7_sexFill_numeber";
        public static final String NEW_CANDIDATE_AGENT_CHECK_EMPTY_EDUCATION = "v7_educationFill_numeber";
        public static final String NEW_CANDIDATE_AGENT_CHECK_EMPTY_CITY = "v7_currentPlaceFill_numeber";
        public static final String NEW_CANDIDATE_AGENT_CHECK_EMPTY_WORKTIME = "v7_workTimeFill_numeber";
        public static final String NEW_CANDIDATE_AGENT_CHECK_EMPTY_CURRENTPOSITION = "v7_currentPositionFill_numeber";
        public static final String NEW_CANDIDATE_AGENT_CHECK_EMPTY_COMPANY = "v7_currentCompanyFill_numeber";
        public static final String NEW_CANDIDATE_AGENT_CHECK_EMPTY_EMAIL = "v7_emailFill_numeber";
        public static final String NEW_CANDIDATE_AGENT_CHECK_EMPTY_BRIDFREMARK = "v7_briefRemark_numeber";

        // 我创建的
        public static final String NEW_CANDIDATE_LIST_AGENT_CLICK_DELECT = "v8_myNewList_delect";
        public static final String NEW_CANDIDATE_LIST_AGENT_CLICK_TO_DELECT = "v8_myNewList_godetail";
        public static final String NEW_CANDIDATE__LIST_AGENT_CLICK_TO_SUBMIT_EDIT = "v8_myNewList_edit";
    }
}
