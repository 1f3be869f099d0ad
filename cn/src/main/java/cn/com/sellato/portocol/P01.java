package cn.com.sellato.portocol;

/**
 * 标准协议
 */
public interface P01 extends P010203 {

}
