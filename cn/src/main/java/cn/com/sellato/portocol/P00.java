package cn.com.sellato.portocol;

/**
 * Does not extend P010203; T and SnRm repeat strings declared there, so editing one copy leaves
 * the other unchanged.
 */
public interface P00 {
    public static final String M = "M";// UPS状态命令 返回 (ACK uu.uu uu.u xx.x uuu.uuu
                                       // uu.uu uuu.u b7b6b5b4b3b2b1b0 /r
    public static final String QS = "QS";// 返回 (b7b6b5b4b3b2b1b0ACK/r
    public static final String F = "F";// 返回 (ACK ee.ee fff.ff ggg.g hhh.h iii.i
                                       // xxx yyy kk.kk zzzzzzzz /r

    public static final String T = "T";// 进入蓄电池自检模式 返回 (ACK /r

    public static final String SnRm = "SnRm";// 设置停机延时为xxx分钟，分钟后自动开机 返回 (ACK /r

    public static final String Q = "Q";// 返回 (ACK b3b2b1b0ACK/r

    public static final String C = "C";// 重置负载故障报警 返回 (ACK /r
}
