package cn.com.sellato.portocol;

/**
 * Commands shared by P01 and P02, which both extend this interface; P03 and P00 do not, so they
 * redeclare what they use.
 */
public interface P010203 {
    public static final String QPI = "QPI";// 获取协议ID 返回 (ACK P xxx ) ( /r
    public static final String QGS = "QGS";// 获取UPS状态 返回 (ACK PPP.P QQQQ.Q RRR.R SSSS.S T.TT uu Ee faaafffw /r
    public static final String QMD = "QMD";// 返回 (ACK FFF.F GGG.G JJJJ KK /r
    public static final String QFS = "QFS";// 返回 (ACK b7b6b5b4b3b2b1b0 PQRSTUVW /r
    public static final String QMOD = "QMOD";// 获取设备模式
    public static final String QRI = "QRI";// 获取额定信息 返回 (ACK  SSSS VV FF KK PP MMM BB W DD YY JJJJ YY /r
    public static final String QVFW = "QVFW";// 返回 (ACK VERFW:x.x.x.x /r
    public static final String QID = "QID";// 返回 (ACK ss /r
    public static final String QBV = "QBV";// 获取电池电量 返回 (ACK jj.jj /r
    /**
     * The QFLAG reply is eight bit characters, b7 first, so b1 (mains) and b0 (battery voltage)
     * are the last two.
     */
    public static final String QFLAG = "QFLAG";// 获取ups启用/关闭 返回 (ACK b7b6b5b4b3b2b1b0
                                               // b7表示蜂鸣器是否使能 b6表示超载旁路是否使能 b5表示总旁路是否使能 b4表示
                                               // 有没有检测到信号线 b3表示节能模式是否使能 b2表示是否转段续爬 b1表示是
                                               // 否有市电 b0表示是否有电池电压
    public static final String QWS = "QWS";// 返回 (ACK XXXX XXXX V I P N J L D H O Q R S /r

    // QSK1 查询上下表1版本 返回 (ACK XXX,BOOT_VERSION,MODEL_NAME,SERIAL_NO /r
    public static final String QSK1 = "QSK1";

    // QSK2 查询上下表2版本 返回 (ACK XXX,APP_VERSION /r
    public static final String QSK2 = "QSK2";

    // QSKT 查询APP同步版本 返回 (ACK V,SYN:XXXX XXXX XXXX V I P N J L D H O Q R S /r
    public static final String QSKT = "QSKT";

    public static final String T = "T";// 进入蓄电池自检模式 返回 (ACK /r

    public static final String TL = "TL";// 进入蓄电池深度测试模式 返回 (ACK /r

    /**
     * Tn shares T's description but is a separate command string.
     */
    public static final String Tn = "Tn";// 进入蓄电池自检模式 返回 (ACK /r

    public static final String Sn = "Sn";

    public static final String SnRm = "SnRm";// 设置停机延时为xxx分钟，分钟后自动开机 返回 (ACK /r

    public static final String CS = "CS";// 仅SPS模式有效 返回 (ACK /r

    public static final String CT = "CT";// 只对标准协议的在线机有效 返回 (ACK /r

    public static final String SON = "SON";// 返回 (ACK /r

    public static final String SOFF = "SOFF";// 返回 (ACK /r

    /**
     * Unlike the bare ACK of most commands here, BZOFF and BZON echo the command name after ACK.
     */
    public static final String BZOFF = "BZOFF";// 返回 (ACK BZOFF /r

    public static final String BZON = "BZON";// 返回 (ACK BZON /r

    public static final String SKON = "SKON";// 同步表开

    public static final String SKOFF = "SKOFF";// 同步表关

    public static final String PE = "PE";// 返回 (ACK /r

    public static final String PD = "PD";// 返回 (ACK /r

    public static final String PF = "PF";// 电网频率接近工频。 返回 (ACK /r

    public static final String BATN = "BATN";

    public static final String BATGN = "BATGN";

    public static final String PSK = "PSK";// 同步从上下表数据到MCU 返回 (ACK /r
}
