/*
 * Command strings for the extended protocol. It inherits every command of P010203 and adds the
 * commands for mains voltage and frequency readings, input voltage and frequency limits, the
 * battery current factor, the mains start and stop voltages, and delay compensation.
 */
package cn.com.sellato.portocol;

/**
 * 扩展协议
 */
public interface P02 extends P010203 {
    public static final String QBYV = "QBYV";// 市电电压，工作输出电压，有符号输出电压
    public static final String QBYF = "QBYF";// 市电频率
    public static final String QHE = "QHE";// 设置输入电压上下限
    public static final String QFRE = "QFRE";// 设置输入频率容量
    public static final String QBDR = "QBDR";// 设置电池电流系数
    public static final String FLAG = "FLAG";// ups启用/关闭
    public static final String PSF = "PSF";// 设置市电开机电压
    public static final String PGF = "PGF";// 设置市电关机电压
    public static final String PLV = "PLV";// 设置市电延时补偿
    public static final String PHV = "PHV";// 设置高频机延时补偿
    public static final String HEH = "HEH";// 设置市电开机电压上限
    public static final String HEL = "HEL";// 设置市电开机电压下限
    public static final String FREH = "FREH";// 设置市电开机频率上限
    public static final String FREL = "FREL";// 设置市电开机频率下限

}
