/*
 * Defines the numeric result codes used for server responses and client-side failures, and maps
 * each known code to a localized message from the app's string resources. Server codes are offsets
 * from 1000 and client codes are offsets from 800, so the two sets never overlap. getCodeDesc
 * resolves a code through one switch and returns an empty string when no case matches.
 */
package com.zennono.hula.core.api2;

import android.content.Context;

import com.zennono.hula.core.App;
import com.zennono.hula.core.R;

public class HttpConst {

    /**
     * Code is an inner class, but its fields are compile-time constants. That is why they may be
     * static, and why getCodeDesc can use them as switch labels.
     */
    public class Code {
        /**
         * Every server code is 1000 plus an offset written in hex, so the decimal value is 1000
         * plus the converted offset. For example, 0x11 = 17 gives 1017.
         */
        private static final int SERVER_BASE = 1000;
        /**
         * Client codes run from 801 to 807, below every server code, so the two ranges cannot
         * collide.
         */
        private static final int CLIENT_BASE = 800;

        /**
         * SUCCESS is offset 0, so it equals 1000 and FAILED is 1001.
         */
        public static final int SUCCESS = SERVER_BASE;
        public static final int FAILED = SERVER_BASE + 0x01;
        /**
         * Codes 1002 to 1010 follow consecutively from offsets 0x02 to 0x0a.
         */
        public static final int RES_CODE_1002 = SERVER_BASE + 0x02;
        public static final int LOGIN_OVERDUE = SERVER_BASE + 0x03;
        public static final int LOGIN_OTHER = SERVER_BASE + 0x04;
        public static final int RES_CODE_1005 = SERVER_BASE + 0x05;
        public static final int RES_CODE_1006 = SERVER_BASE + 0x06;
        public static final int RES_CODE_1007 = SERVER_BASE + 0x07;
        public static final int RES_CODE_1008 = SERVER_BASE + 0x08;
        public static final int RES_CODE_1009 = SERVER_BASE + 0x09;
        public static final int RES_CODE_1010 = SERVER_BASE + 0x0a;
        /**
         * 0x11 is 17, so this is 1017; no constants are defined for 1011 to 1016.
         */
        public static final int RES_CODE_1017 = SERVER_BASE + 0x11;

        /**
         * 0x6e is 110, giving 1110, directly before LOGIN_SUCCESS at 1111.
         */
        public static final int REGISTER_SUCCESS = SERVER_BASE + 0x6e;
        /**
         * Offsets 0x6f to 0x7e cover 1111 to 1126. The 1115 slot is assigned separately to
         * CODE_NEW_USER further down.
         */
        public static final int LOGIN_SUCCESS = SERVER_BASE + 0x6f;//1111
        public static final int RES_CODE_1112 = SERVER_BASE + 0x70;//1112 员工未输入密码
        public static final int RES_CODE_1113 = SERVER_BASE + 0x71;//1113 车辆未输入密码
        public static final int RES_CODE_1114 = SERVER_BASE + 0x72;//1114 手机未绑定
        public static final int RES_CODE_1116 = SERVER_BASE + 0x74;//1116 员工不存在或未启用
        public static final int RES_CODE_1117 = SERVER_BASE + 0x75;//1117 车辆不存在或未启用
        public static final int RES_CODE_1118 = SERVER_BASE + 0x76;//1118 员工登录验证码错误
        public static final int RES_CODE_1119 = SERVER_BASE + 0x77;//1119 车辆登录验证码错误
        public static final int RES_CODE_1120 = SERVER_BASE + 0x78;//1120 车辆编码不存在
        public static final int RES_CODE_1121 = SERVER_BASE + 0x79;//1121 员工编码不存在
        public static final int RES_CODE_1122 = SERVER_BASE + 0x7a;//1122 登录验证码不存在
        public static final int RES_CODE_1123 = SERVER_BASE + 0x7b;//1123 员工编码不等于登录条码的Data1
        public static final int RES_CODE_1124 = SERVER_BASE + 0x7c;//1124 车辆编码不等于登录条码的Data2
        public static final int RES_CODE_1125 = SERVER_BASE + 0x7d;//1125 该手机已超过手机最大绑定数，禁止登录
        public static final int RES_CODE_1126 = SERVER_BASE + 0x7e;//1126 扫描手机未绑定

        /**
         * The hex offset 0x12c equals 300.
         */
        public static final int RES_CODE_1300 = SERVER_BASE + 0x12c;//1300 台数不足
        /**
         * 0x161 is 353.
         */
        public static final int RES_CODE_1353 = SERVER_BASE + 0x161;//1353 退仓库

        /**
         * 0x73 is 115, which fills the gap between RES_CODE_1114 and RES_CODE_1116 above.
         * getCodeDesc has no case for this code, so its description is the empty string.
         */
        public static final int CODE_NEW_USER = SERVER_BASE + 0x73;//1115 缺省新人登录后或者输入手机号/员工编码，不存在对应员工

        /**
         * 0xd8 is 216. It continues the 1200 block further down, which otherwise ends at 1215.
         */
        public static final int RES_CODE_1216 = SERVER_BASE + 0xd8;//1216

        /**
         * Offsets 0x68 to 0x6b, which are 104 to 107.
         */
        public static final int RES_CODE_1104 = SERVER_BASE + 0x68;//1104
        public static final int RES_CODE_1105 = SERVER_BASE + 0x69;//1105
        public static final int RES_CODE_1106 = SERVER_BASE + 0x6a;//1106
        public static final int RES_CODE_1107 = SERVER_BASE + 0x6b;//1107

        /**
         * Sixteen consecutive codes, from 0xc8 = 200 through 0xd7 = 215; RES_CODE_1216 above
         * continues the sequence.
         */
        public static final int RES_CODE_1200 = SERVER_BASE + 0xc8;//1200
        public static final int RES_CODE_1201 = SERVER_BASE + 0xc9;//1201
        public static final int RES_CODE_1202 = SERVER_BASE + 0xca;//1202
        public static final int RES_CODE_1203 = SERVER_BASE + 0xcb;//1203
        public static final int RES_CODE_1204 = SERVER_BASE + 0xcc;//1204
        public static final int RES_CODE_1205 = SERVER_BASE + 0xcd;//1205
        public static final int RES_CODE_1206 = SERVER_BASE + 0xce;//1206
        public static final int RES_CODE_1207 = SERVER_BASE + 0xcf;//1207
        public static final int RES_CODE_1208 = SERVER_BASE + 0xd0;//1208
        public static final int RES_CODE_1209 = SERVER_BASE + 0xd1;//1209
        public static final int RES_CODE_1210 = SERVER_BASE + 0xd2;//1210
        public static final int RES_CODE_1211 = SERVER_BASE + 0xd3;//1211
        public static final int RES_CODE_1212 = SERVER_BASE + 0xd4;//1212
        public static final int RES_CODE_1213 = SERVER_BASE + 0xd5;//1213
        public static final int RES_CODE_1214 = SERVER_BASE + 0xd6;//1214
        public static final int RES_CODE_1215 = SERVER_BASE + 0xd7;//1215

        /**
         * 0x2bc is 700, giving 1700.
         */
        public static final int RES_CODE_1700 = SERVER_BASE + 0x2bc; //1700 版本错误
        /**
         * 0x320 is 800, giving 1800; RES_CODE_1801 to 1803 further down continue from it.
         */
        public static final int RES_CODE_1800 = SERVER_BASE + 0x320; //1800 上传文件失败

        /**
         * 0x259 is 601. This block runs through 0x261 = 609 with no gaps.
         */
        public static final int RES_CODE_1601 = SERVER_BASE + 0x259; //1601 连接超时
        public static final int RES_CODE_1602 = SERVER_BASE + 0x25a; //1602 客户端丢包
        public static final int RES_CODE_1603 = SERVER_BASE + 0x25b; //1603 请求房应答帧错误
        public static final int RES_CODE_1604 = SERVER_BASE + 0x25c; //1604 缓冲区溢出
        public static final int RES_CODE_1605 = SERVER_BASE + 0x25d; //1605 未连接
        public static final int RES_CODE_1606 = SERVER_BASE + 0x25e; //1606 连接状况丢包
        public static final int RES_CODE_1607 = SERVER_BASE + 0x25f; //1607 命令超时
        public static final int RES_CODE_1608 = SERVER_BASE + 0x260; //1608 命令失败
        public static final int RES_CODE_1609 = SERVER_BASE + 0x261; //1609 参数超出

        /**
         * Offsets 0x321 to 0x323 continue after RES_CODE_1800 as 1801 to 1803.
         */
        public static final int RES_CODE_1801 = SERVER_BASE + 0x321; //1801 查询更新失败

        public static final int RES_CODE_1802 = SERVER_BASE + 0x322; //1802 失败
        public static final int RES_CODE_1803 = SERVER_BASE + 0x323; //1803 缺省失败、Log文件丢失

        /**
         * CLIENT_BASE + 1 is 801. HttpResult itself creates SERVER_ERROR (802) when a call fails,
         * and DATA_PARSE_ERROR (803) when a frame cannot be parsed.
         */
        public static final int NETWORK_ERROR = CLIENT_BASE + 0x01;
        public static final int SERVER_ERROR = CLIENT_BASE + 0x02;
        public static final int DATA_PARSE_ERROR = CLIENT_BASE + 0x03;
        /**
         * CLIENT_BASE + 4 to + 6 give 804, 805 and 806; each has its own message resource in
         * getCodeDesc.
         */
        public static final int INTERNAL_ERROR = CLIENT_BASE + 0x04;
        public static final int UNKNOW_ERROR = CLIENT_BASE + 0x05;
        public static final int OOMM_ERROR = CLIENT_BASE + 0x06;
        /**
         * 807 is the highest client code, still well below SUCCESS at 1000.
         */
        public static final int TIME_OUT = CLIENT_BASE + 0x07;
    }

    /**
     * An unknown code yields the empty string passed in here as the starting message.
     */
    public static String getCodeDesc(int code) {
        return getCodeDesc(code, "");
    }

    /**
     * Starts from msg and overwrites it only when the code has a case. Every case reads one string
     * resource from the application context.
     */
    private static String getCodeDesc(int code, String msg) {
        // The context is fetched before the switch, so it is needed even for codes that end in the
        // default branch.
        Context context = App.getContext();

        // Case labels must be distinct constants. Adding a constant that duplicates an existing
        // value and giving it a case here fails to compile.
        switch (code) {
            // Case order has no effect, since the switch selects by value, so new codes can be
            // added anywhere.
            case Code.RES_CODE_1106: {
                msg = context.getString(R.string.res_code_1106);
                break;
            }
            case Code.RES_CODE_1107: {
                msg = context.getString(R.string.res_code_1107);
                break;
            }
            case Code.RES_CODE_1209: {
                msg = context.getString(R.string.res_code_1209);
                break;
            }
            case Code.RES_CODE_1104: {
                msg = context.getString(R.string.res_code_1104);
                break;
            }
            case Code.RES_CODE_1105: {
                msg = context.getString(R.string.res_code_1105);
                break;
            }
            case Code.RES_CODE_1008: {
                msg = context.getString(R.string.res_code_1008);
                break;
            }
            case Code.RES_CODE_1007: {
                msg = context.getString(R.string.res_code_1007);
                break;
            }
            case Code.RES_CODE_1211: {
                msg = context.getString(R.string.res_code_1211);
                break;
            }
            case Code.RES_CODE_1212: {
                msg = context.getString(R.string.res_code_1212);
                break;
            }
            case Code.RES_CODE_1213: {
                msg = context.getString(R.string.res_code_1213);
                break;
            }
            case Code.RES_CODE_1214: {
                msg = context.getString(R.string.res_code_1214);
                break;
            }
            case Code.RES_CODE_1215: {
                msg = context.getString(R.string.res_code_1215);
                break;
            }
            case Code.RES_CODE_1200: {
                msg = context.getString(R.string.res_code_1200);
                break;
            }
            case Code.RES_CODE_1201: {
                msg = context.getString(R.string.res_code_1201);
                break;
            }
            case Code.RES_CODE_1216: {
                msg = context.getString(R.string.res_code_1216);
                break;
            }
            case Code.RES_CODE_1353: {
                msg = context.getString(R.string.res_code_1353);
                break;
            }
            // The login codes 1116 to 1126 are spread across this run of cases in no particular
            // order.
            case Code.RES_CODE_1126: {
                msg = context.getString(R.string.res_code_1126);
                break;
            }
            case Code.RES_CODE_1125: {
                msg = context.getString(R.string.res_code_1125);
                break;
            }
            case Code.RES_CODE_1117: {
                msg = context.getString(R.string.res_code_1117);
                break;
            }
            case Code.RES_CODE_1124: {
                msg = context.getString(R.string.res_code_1124);
                break;
            }
            case Code.RES_CODE_1116: {
                msg = context.getString(R.string.res_code_1116);
                break;
            }
            case Code.RES_CODE_1119: {
                msg = context.getString(R.string.res_code_1119);
                break;
            }
            case Code.RES_CODE_1118: {
                msg = context.getString(R.string.res_code_1118);
                break;
            }
            case Code.RES_CODE_1123: {
                msg = context.getString(R.string.res_code_1123);
                break;
            }
            case Code.RES_CODE_1120: {
                msg = context.getString(R.string.res_code_1120);
                break;
            }
            case Code.RES_CODE_1122: {
                msg = context.getString(R.string.res_code_1122);
                break;
            }
            case Code.RES_CODE_1121: {
                msg = context.getString(R.string.res_code_1121);
                break;
            }
            case Code.RES_CODE_1700: {
                msg = context.getString(R.string.res_code_1700);
                break;
            }
            case Code.RES_CODE_1800: {
                msg = context.getString(R.string.res_code_1800);
                break;
            }
            case Code.RES_CODE_1801: {
                msg = context.getString(R.string.res_code_1801);
                break;
            }
            case Code.RES_CODE_1802: {
                msg = context.getString(R.string.res_code_1802);
                break;
            }
            case Code.RES_CODE_1803: {
                msg = context.getString(R.string.res_code_1803);
                break;
            }
            // The 1601 to 1609 block is handled in full, with one resource per code.
            case Code.RES_CODE_1601: {
                msg = context.getString(R.string.res_code_1601);
                break;
            }
            case Code.RES_CODE_1602: {
                msg = context.getString(R.string.res_code_1602);
                break;
            }
            case Code.RES_CODE_1603: {
                msg = context.getString(R.string.res_code_1603);
                break;
            }
            case Code.RES_CODE_1604: {
                msg = context.getString(R.string.res_code_1604);
                break;
            }
            case Code.RES_CODE_1605: {
                msg = context.getString(R.string.res_code_1605);
                break;
            }
            case Code.RES_CODE_1606: {
                msg = context.getString(R.string.res_code_1606);
                break;
            }
            case Code.RES_CODE_1607: {
                msg = context.getString(R.string.res_code_1607);
                break;
            }
            case Code.RES_CODE_1608: {
                msg = context.getString(R.string.res_code_1608);
                break;
            }
            case Code.RES_CODE_1609: {
                msg = context.getString(R.string.res_code_1609);
                break;
            }
            // Codes 1202 to 1208 and 1210 are grouped here; 1200, 1201 and 1209 are handled
            // earlier in the switch.
            case Code.RES_CODE_1208: {
                msg = context.getString(R.string.res_code_1208);
                break;
            }
            case Code.RES_CODE_1207: {
                msg = context.getString(R.string.res_code_1207);
                break;
            }
            case Code.RES_CODE_1206: {
                msg = context.getString(R.string.res_code_1206);
                break;
            }
            case Code.RES_CODE_1205: {
                msg = context.getString(R.string.res_code_1205);
                break;
            }
            case Code.RES_CODE_1204: {
                msg = context.getString(R.string.res_code_1204);
                break;
            }
            case Code.RES_CODE_1203: {
                msg = context.getString(R.string.res_code_1203);
                break;
            }
            case Code.RES_CODE_1202: {
                msg = context.getString(R.string.res_code_1202);
                break;
            }
            case Code.RES_CODE_1210: {
                msg = context.getString(R.string.res_code_1210);
                break;
            }
            // REGISTER_SUCCESS and FAILED use resources named after their meaning, not their
            // number.
            case Code.REGISTER_SUCCESS: {
                msg = context.getString(R.string.register_success);
                break;
            }
            case Code.FAILED: {
                msg = context.getString(R.string.failed);
                break;
            }
            // Cases 1005 through 1010 and 1017 each read the resource whose name ends in the same
            // number.
            case Code.RES_CODE_1006: {
                msg = context.getString(R.string.res_code_1006);
                break;
            }
            case Code.RES_CODE_1005: {
                msg = context.getString(R.string.res_code_1005);
                break;
            }
            // LOGIN_OTHER is 1004, so it reads the res_code_1004 string even though the constant's
            // name differs.
            case Code.LOGIN_OTHER: {
                msg = context.getString(R.string.res_code_1004);
                break;
            }
            // Likewise, LOGIN_OVERDUE is 1003 and uses res_code_1003.
            case Code.LOGIN_OVERDUE: {
                msg = context.getString(R.string.res_code_1003);
                break;
            }
            case Code.RES_CODE_1002: {
                msg = context.getString(R.string.res_code_1002);
                break;
            }
            case Code.RES_CODE_1113: {
                msg = context.getString(R.string.res_code_1113);
                break;
            }
            case Code.RES_CODE_1112: {
                msg = context.getString(R.string.res_code_1112);
                break;
            }
            case Code.RES_CODE_1114: {
                msg = context.getString(R.string.res_code_1114);
                break;
            }
            case Code.RES_CODE_1300: {
                msg = context.getString(R.string.res_code_1330);
                break;
            }
            // TIME_OUT, NETWORK_ERROR and SERVER_ERROR map to connect_* strings rather than
            // res_code_* ones.
            case Code.TIME_OUT: {
                msg = context.getString(R.string.connect_time_out);
                break;
            }
            case Code.NETWORK_ERROR: {
                msg = context.getString(R.string.connect_network_error);
                break;
            }
            case Code.SERVER_ERROR: {
                msg = context.getString(R.string.connect_server_error);
                break;
            }
            // LOGIN_SUCCESS (1111) and REGISTER_SUCCESS (1110) both have entries, so success codes
            // also produce a non-empty description.
            case Code.LOGIN_SUCCESS: {
                msg = context.getString(R.string.login_success);
                break;
            }
            case Code.UNKNOW_ERROR: {
                msg = context.getString(R.string.unkown_error);
                break;
            }
            case Code.DATA_PARSE_ERROR: {
                msg = context.getString(R.string.data_parse_error);
                break;
            }
            case Code.SUCCESS: {
                msg = context.getString(R.string.success);
                break;
            }
            case Code.INTERNAL_ERROR: {
                msg = context.getString(R.string.internal_error);
                break;
            }
            case Code.OOMM_ERROR: {
                msg = context.getString(R.string.oomm_error);
                break;
            }
            case Code.RES_CODE_1010: {
                msg = context.getString(R.string.res_code_1010);
                break;
            }
            case Code.RES_CODE_1009: {
                msg = context.getString(R.string.res_code_1009);
                break;
            }
            case Code.RES_CODE_1017: {
                msg = context.getString(R.string.res_code_1017);
                break;
            }
            // Any code without a case, CODE_NEW_USER included, leaves msg unchanged.
            default:
                break;
        }
        return msg;
    }
}
