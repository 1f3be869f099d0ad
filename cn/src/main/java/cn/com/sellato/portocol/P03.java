/*
 * Command strings for the parameter-type protocol. It extends nothing, so it has only these ten
 * commands. Several of them share names and values with P02 or P010203.
 */
package cn.com.sellato.portocol;

/**
 * 参数型协议
 */
public interface P03 {
    public static final String QPAR = "QPAR";// 运行参数设置
    public static final String QBYV = "QBYV";// 市电电压，工作输出电压，有符号输出电压
    public static final String QBYF = "QBYF";// 市电频率
    public static final String QLDL = "QLDL";// 临界负载查询
    public static final String QBDR = "QBDR";// 设置电池电流系数
    public static final String QFLAG = "QFLAG";// ups启用/关闭
    public static final String PSF = "PSF";// 设置市电开机电压
    public static final String PGF = "PGF";// 设置市电关机电压
    public static final String PLV = "PLV";// 设置市电延时补偿
    public static final String PHV = "PHV";// 设置高频机延时补偿
}
