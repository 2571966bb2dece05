package com.privovel.wsn.smarthome.app;

/**
 * Fields of an interface are implicitly public static final, so these int constants are inlined
 * into every class that reads them; changing a value needs those classes rebuilt.
 */
public interface IOpCode {
    /**
     * Most pairs put the failure code at success + 10, e.g. 107 and 117; the groups noted below
     * differ by 1, 20 or 100 instead.
     */
    int CODE_DEVICE_HARDWARE_LINKAGE_SET_OK = 107;//设备硬件联动设置成功

    int CODE_DEVICE_HARDWARE_LINKAGE_SET_FAIL = 117;//设备硬件联动设置失败

    int CODE_SCENE_ADD_OK = 200;//情景添加成功

    int CODE_SCENE_ADD_FAIL = 210;//情景添加失败

    int CODE_SCENE_DELETE_OK = 201;//情景删除成功

    int CODE_SCENE_DELETE_FAIL = 211;//情景删除失败

    int CODE_SCENE_BATCH_AUTHORIZE_OK = 204;//情景集群授权成功

    int CODE_SCENE_BATCH_AUTHORIZE_FAIL = 214;//情景集群授权失败

    int CODE_DEVICE_ADD_OK = 100;//添加设备成功

    int CODE_DEVICE_ADD_FAIL = 110;//添加设备失败

    int CODE_DEVICE_DELETE_OK = 101;//删除设备成功

    int CODE_DEVICE_DELETE_FAIL = 111;//删除设备失败

    /**
     * From 130 to 147 each failure code is success + 1, so the + 10 rule does not hold here.
     */
    int CODE_DEVICE_GET_BATTERY_OK = 130;//获取电池电量成功

    int CODE_DEVICE_GET_BATTERY_FAIL = 131;//获取电池电量失败

    int CODE_DEVICE_FINGERPRINT_PWD_SET_OK = 132;//指纹锁添加密码成功
    int CODE_DEVICE_FINGERPRINT_PWD_SET_FAIL = 133;//指纹锁添加密码失败
    int CODE_DEVICE_FINGERPRINT_SCRAMBLING_LENGTH_SET_OK = 134;//指纹锁设置乱码长度成功
    int CODE_DEVICE_FINGERPRINT_SCRAMBLING_LENGTH_SET_FAIL = 135;//指纹锁设置乱码长度失败
    int CODE_DEVICE_FINGERPRINT_ADD_OK = 136;//指纹锁新增指纹成功
    int CODE_DEVICE_FINGERPRINT_ADD_FAIL = 137;//指纹锁新增指纹失败
    int CODE_DEVICE_FINGERPRINT_DELETE_OK = 138;//指纹锁删除指纹成功
    int CODE_DEVICE_FINGERPRINT_DELETE_FAIL = 139;//指纹锁删除指纹失败
    int CODE_DEVICE_FINGERPRINT_RESTORE_FACTORY_OK = 140;//指纹锁恢复出厂成功
    int CODE_DEVICE_FINGERPRINT_RESTORE_FACTORY_FAIL = 141;//指纹锁恢复出厂失败
    int CODE_DEVICE_FINGERPRINT_REMARK_OK = 142;//指纹锁修改备注成功
    int CODE_DEVICE_FINGERPRINT_REMARK_FAIL = 143;//指纹锁修改备注失败
    int CODE_DEVICE_FINGERPRINT_NORMAL_OK = 144;//指纹锁恢复正常成功
    int CODE_DEVICE_FINGERPRINT_NORMAL_FAIL = 145;//指纹锁恢复正常失败
    int CODE_DEVICE_FINGERPRINT_SLIDE_NOT_OPEN_OK = 146;//指纹锁滑盖不开锁设置成功
    int CODE_DEVICE_FINGERPRINT_SLIDE_NOT_OPEN_FAIL = 147;//指纹锁滑盖不开锁设置失败

    int CODE_DEVICE_DELETE_HARDWARE_LINKAGE_SET_OK = 108;//设备硬件联动删除成功

    int CODE_DEVICE_DELETE_HARDWARE_LINKAGE_SET_FAIL = 118;//设备硬件联动删除失败

    int CODE_SCENE_RENAME_OK = 202;//情景重命名成功

    int CODE_SCENE_RENAME_FAIL = 212;//情景重命名失败

    int CODE_DEVICE_ENABLE_OK = 109;//设备使能成功

    int CODE_DEVICE_ENABLE_FAIL = 119;//设备使能失败

    int CODE_SCENE_RESET_OK = 203;//情景重置成功

    int CODE_SCENE_RESET_FAIL = 213;//情景重置失败

    int CODE_DEVICE_RESET_OK = 106;//设备重置成功

    int CODE_DEVICE_RESET_FAIL = 116;//设备重置失败

    int CODE_DEVICE_RENAME_OK = 102;//设备重命名成功

    int CODE_DEVICE_RENAME_FAIL = 112;//设备重命名失败

    int CODE_DEVICE_OP_OK = 103;//设备操作成功

    int CODE_DEVICE_OP_FAIL = 113;//设备操作失败

    int CODE_DEVICE_WORKTIME_SET_OK = 104;//设备工作时间设置成功

    int CODE_DEVICE_WORKTIME_SET_FAIL = 114;//设备工作时间设置失败

    /**
     * 120 to 129 pair by + 1 and sit just above 110–119, the failure codes of 100–109.
     */
    int CODE_DEVICE_SET_PIN_OK = 120;//设置配对
    int CODE_DEVICE_DELETE_PIN_OK = 122;//删除配对
    int CODE_DEVICE_SET_PIN_FAIL = 121;//设置配对失败
    int CODE_DEVICE_DELETE_PIN_FAIL = 123;//删除配对失败
    int CODE_DEVICE_GET_RSSI_OK = 124;//获取绑定设备的信号强度
    int CODE_DEVICE_GET_RSSI_FAIL = 125;//获取绑定设备的信号强度失败
    int CODE_DEVICE_SET_DELAY_TIME_OK = 126;//设置延时时间成功
    int CODE_DEVICE_SET_DELAY_TIME_FAIL = 127;//设置延时时间失败
    int CODE_DEVICE_SET_DIRECTION_OK = 128;//设置方向成功
    int CODE_DEVICE_SET_DIRECTION_FAIL = 129;//设置方向失败


    //网关
    int CODE_GATEWAY_ADD_OK = 501;//添加网关成功

    int CODE_GATEWAY_ADD_FAIL = 511;//添加网关失败

    int CODE_GATEWAY_DELEET_OK = 502;//删除网关成功

    int CODE_GATEWAY_DELEET_FAIL = 512;//删除网关失败

    int CODE_GATEWAY_RENAME_OK = 503;//网关重命名成功

    int CODE_GATEWAY_RENAME_FAIL = 513;//网关重命名失败

    int CODE_GATEWAY_RESET_OK = 504;//网关重置成功

    int CODE_GATEWAY_RESET_FAIL = 514;//网关重置失败

    int CODE_GATEWAY_SEARCH_OK = 505;//网关入网成功

    int CODE_GATEWAY_SEARCH_FAIL = 515;//网关入网失败

    int CODE_GATEWAY_RESTART_OK = 506;//网关重启成功

    int CODE_GATEWAY_RESTART_FAIL = 516;//网关重启失败

    //摄像机

    int CODE_CAMERA_SWICTH_ENABLE_OK = 607;//摄像机启用成功

    int CODE_CAMERA_SWICTH_ENABLE_FAIL = 617;//摄像机启用失败


    //户号
    int CODE_ACCT_LOGIN_REQ_OK = 700;//户号登录请求成功

    int CODE_ACCT_LOGIN_REQ_FAIL = 710;//户号登录请求失败

    /**
     * Home codes 1100–1105 and 1002–1005 pair by + 1.
     */
    int CODE_HOME_LIST_OK = 1102;//户号查询成功

    int CODE_HOME_LIST_FAIL = 1103;//户号查询失败

    int CODE_HOME_RENAME_OK = 1100;//户号重命名成功

    int CODE_HOME_RENAME_FAIL = 1101;//户号重命名失败

    int CODE_HOME_SET_CAMERA_OK = 1104;//户号摄像机设置成功

    int CODE_HOME_SET_CAMERA_FAIL = 1105;//户号摄像机设置失败

    int CODE_HOME_DELETE_OK = 1002;//户号删除成功

    int CODE_HOME_DELETE_FAIL = 1003;//户号删除失败

    int CODE_USER_EXIT_HOME_OK = 1004;//用户退出户号成功

    int CODE_USER_EXIT_HOME_FAIL = 1005;//用户退出户号失败

    /**
     * Stands alone with no success or failure partner.
     */
    int CODE_USER_ACCOUNT_CANCEL_NOT_OPERATE = 1601;//禁用本身账户

    //户号通用返回

    int CODE_ACCT_ADD_OK = 600;//户号添加成功

    int CODE_ACCT_ADD_FAIL = 610;//户号添加失败

    int CODE_ACCT_DELETE_OK = 601;//户号删除成功

    int CODE_ACCT_DELETE_FAIL = 611;//户号删除失败

    int CODE_ACCT_LIST_OK = 602;//户号查询

    int CODE_ACCT_LIST_FAIL = 612;//户号查询失败

    int CODE_ACCT_ENABLE_OK = 603;//户号修改户号使能成功

    int CODE_ACCT_ENABLE_FAIL = 613;//户号修改户号使能失败

    int CODE_ACCT_DISABLE_OK = 604;//户号修改户号禁用成功

    int CODE_ACCT_DISABLE_FAIL = 614;//户号修改户号禁用失败

    int CODE_ACCT_RESET_OK = 605;//户号重置密码成功

    int CODE_ACCT_RESET_FAIL = 615;//户号重置密码失败

    int CODE_ACCT_REMARK_OK = 606;//户号修改备注名称成功

    int CODE_ACCT_REMARK_FAIL = 616;//户号修改备注名称失败

    int CODE_ACCT_TRANSFER_ORGUNIT_SET_OK = 609;//用户类型转移部门成功
    int CODE_ACCT_TRANSFER_ORGUNIT_SET_FAIL = 619;//用户类型转移部门失败

    int CODE_ACCT_END_TIME_SET_OK = 608;//用户到期时间设置成功
    int CODE_ACCT_END_TIME_SET_FAIL = 618;//用户到期时间设置失败
    int CODE_ACCT_CHANGE_ROLE_SET_OK = 621;//用户角色修改成功
    int CODE_ACCT_CHANGE_ROLE_SET_FAIL = 631;//用户角色修改失败
    int CODE_ACCT_BLUE_DEVICE_AUTHORIZE_OK = 623;//用户蓝牙设备授权成功

    int CODE_ACCT_BLUE_DEVICE_AUTHORIZE_FAIL = 633;//用户蓝牙设备授权失败


    int CODE_ACCT_DEVICE_OP_TIMES_OK = 622;//用户设备操作次数设置成功
    int CODE_ACCT_DEVICE_OP_TIMES_FAIL = 632;//用户设备操作次数设置失败

    /**
     * Same values as CODE_ACCT_SET_OK and CODE_ACCT_SET_FAIL. A received 800 or 810 cannot tell
     * the two apart, and both names cannot be case labels in one switch.
     */
    int CODE_CMD_SET_OK = 800;
    int CODE_CMD_SET_FAIL = 810;

    int CODE_ACCT_SET_OK = 800;
    int CODE_ACCT_SET_FAIL = 810;

    int CODE_DEPARTMENT_ADD_OK = 300;//部门添加成功
    int CODE_DEPARTMENT_ADD_FAIL = 310;//部门添加失败
    int CODE_DEPARTMENT_DELETE_OK = 301;//部门删除成功
    int CODE_DEPARTMENT_DELETE_FAIL = 311;//部门删除失败
    int CODE_DEPARTMENT_RENAME_OK = 302;//部门重命名成功
    int CODE_DEPARTMENT_RENAME_FAIL = 312;//部门重命名失败
    int CODE_DEPARTMENT_SET_OK = 303;//部门设置成功
    int CODE_DEPARTMENT_SET_FAIL = 313;//部门设置失败

    /**
     * Unit failure codes are success + 20, e.g. 1250 and 1270.
     */
    int CODE_ORGUNIT_LIST_OK = 1250;//单位查询成功
    int CODE_ORGUNIT_LIST_FAIL = 1270;//单位查询失败
    int CODE_ORGUNIT_ADD_OK = 1251;//单位添加成功
    int CODE_ORGUNIT_ADD_FAIL = 1271;//单位添加失败
    int CODE_ORGUNIT_DELETE_OK = 1252;//单位删除成功
    int CODE_ORGUNIT_DELETE_FAIL = 1272;//单位删除失败
    int CODE_ORGUNIT_RENAME_OK = 1253;//单位重命名成功
    int CODE_ORGUNIT_RENAME_FAIL = 1273;//单位重命名失败

    /**
     * Purview failure codes are success + 100, e.g. 1400 and 1500.
     */
    int CODE_ADMIN_PURVIEW_LIST_OK = 1400;//管理员权限查询成功
    int CODE_ADMIN_PURVIEW_LIST_FAIL = 1500;//管理员权限查询失败
    int CODE_ADMIN_PURVIEW_SET_OK = 1401;//管理员权限设置成功
    int CODE_ADMIN_PURVIEW_SET_FAIL = 1501;//管理员权限设置失败

    /**
     * Single status code with no success or failure pair.
     */
    int CODE_DEVICE_NOT_ON_OPERATE_PERIOD = 1600;//不在用户开锁时间段内

    int CODE_DEVICE_NO_OPERATE = 1200;//不能对设备进行操作
    /**
     * Online and offline follow the + 10 rule: 900/910 for gateways, 901/911 for devices.
     */
    int CODE_DEVICE_ONLINE = 901;//设备上线
    int CODE_DEVICE_OFFLINE = 911;//设备下线
    int CODE_GATEWAY_ONLINE = 900;//网关上线
    int CODE_GATEWAY_OFFLINE = 910;//网关下线


    //操作日志

    int OP_LOG_CAMERA_ADD_OK = 1211;//摄像机添加操作记录

    int OP_LOG_CAMERA_ADD_FAIL = 1212;//摄像机添加操作记录

    int OP_LOG_CAMERA_ONLINE_COUNT_OK = 1213;//统计摄像机在线数成功

    int OP_LOG_CAMERA_ONLINE_COUNT_FAIL = 1214;//统计摄像机在线数失败

    //红外灯数据相关
    int CODE_RC_RESET_OK = 401;//连接设备与发送要学的码

    int CODE_RC_RESET_FAIL = 411;//连接设备与发送要学的码失败

    int CODE_RC_KEY_SAVE_OK = 402;//保存遥控键

    int CODE_RC_KEY_SAVE_FAIL = 412;//保存失败

    int CODE_RC_CODE_STUDY_OK = 403;//学码

    int CODE_RC_CODE_STUDY_FAIL = 413;//学码失败

    int CODE_RC_CODE_TEST_OK = 404;//测试码

    int CODE_RC_CODE_TEST_FAIL = 414;//测试码失败

    int CODE_RC_CODE_CHECK_OK = 405;//检查是否有数据

    int CODE_RC_CODE_CHECK_FAIL = 415;//检查是否有数据失败

    int CODE_RC_CODE_DELETE_OK = 406;//删除遥控码

    int CODE_RC_CODE_DELETE_FAIL = 416;//删除遥控码失败

    int CODE_RC_CODE_EXEC_OK = 407;//发送遥控码

    int CODE_RC_CODE_EXEC_FAIL = 417;//发送遥控码失败

    int OP_RC_CODE_DOWNLOAD_OK = 408;//下载遥控码

    int OP_RC_CODE_DOWNLOAD_FAIL = 418;//下载遥控码失败

    int CODE_RC_CODE_DELETE_INVALID_OK = 409;//删除无效遥控码

    int CODE_RC_CODE_DELETE_INVALID_FAIL = 419;//删除无效遥控码失败

    //红外灯模板相关
    int CODE_RC_TEMPLATE_DELETE_OK = 420;//删除模板

    int CODE_RC_TEMPLATE_DELETE_FAIL = 421;//删除模板失败

    int CODE_RC_TEMPLATE_RENAME_OK = 422;//模板重命名

    int CODE_RC_TEMPLATE_RENAME_FAIL = 423;//模板重命名失败

    int CODE_RC_TEMPLATE_DOWNLOAD_OK = 424;//模板下载

    int CODE_RC_TEMPLATE_DOWNLOAD_FAIL = 425;//模板下载失败

    int CODE_RC_TEMPLATE_KEYS_ADD_OK = 426;//模板新增遥控键

    int CODE_RC_TEMPLATE_KEYS_ADD_FAIL = 427;//模板新增遥控键失败

    int CODE_RC_TEMPLATE_KEYS_RENAME_OK = 428;//模板遥控键重命名

    int CODE_RC_TEMPLATE_KEYS_RENAME_FAIL = 429;//模板遥控键重命名失败

    //遥控码状态相关
    int CODE_RC_CODE_RESET_OK = 431;//重置

    int CODE_RC_CODE_RESET_FAIL = 441;//重置失败

    int OP_RC_CODE_NORMAL_OK = 432;//恢复正常

    int OP_RC_CODE_NORMAL_FAIL = 442;//恢复正常失败

    //批量授权

    int CODE_DEVICE_BATCH_AUTHORIZE_OK = 1000;//设备批量授权成功

    int CODE_DEVICE_BATCH_AUTHORIZE_FAIL = 1001;//设备批量授权失败

    //模板按键操作

    int CODE_RC_TEMPLATE_KEYS_CLEAR_OK = 461;// 模板按键整理成功

    int CODE_RC_TEMPLATE_KEYS_CLEAR_FAIL = 462;// 模板按键整理失败

    int CODE_RC_TEMPLATE_KEYS_DOWNLOAD_OK = 463;//模板所有按键下载成功

    int CODE_RC_TEMPLATE_KEYS_DOWNLOAD_FAIL = 464;//模板所有按键下载失败

    int CODE_RC_TEMPLATE_KEYS_DOWNLOAD_SAVE_OK = 465;//模板所有按键下载保存成功

    int CODE_RC_TEMPLATE_KEYS_DOWNLOAD_SAVE_FAIL = 466;//模板所有按键下载保存失败

}
