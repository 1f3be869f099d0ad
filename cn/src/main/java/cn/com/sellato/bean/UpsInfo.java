/*
 * Groups what is known about one UPS: a protocol type string plus objects for its identity, rated
 * values, battery count and purchase info. The single constructor takes all five parts, so there
 * is no no-argument form, and each setter later replaces one part.
 */
package cn.com.sellato.bean;

/**
 * ups信息
 */
public class UpsInfo {
	// 通讯协议定义类型
	private String protocolType;
	// UPS标识
	private UpsIdentity identity;
	// UPS额定参数
	private RatingInfo ratingInfo;
	// 电池节数
	private BatteryNumber batteryNumber;
	// UPS购买信息
	private BuyInfo buyInfo;

	public BuyInfo getBuyInfo() {
		return buyInfo;
	}

	public void setBuyInfo(BuyInfo buyInfo) {
		this.buyInfo = buyInfo;
	}

	public UpsIdentity getIdentity() {
		return identity;
	}

	public void setIdentity(UpsIdentity identity) {
		this.identity = identity;
	}

	public RatingInfo getRatingInfo() {
		return ratingInfo;
	}

	public void setRatingInfo(RatingInfo ratingInfo) {
		this.ratingInfo = ratingInfo;
	}

	public BatteryNumber getBatteryNumber() {
		return batteryNumber;
	}

	public void setBatteryNumber(BatteryNumber batteryNumber) {
		this.batteryNumber = batteryNumber;
	}

	/**
	 * Stores the given references directly, with no copying and no null checks, so later changes
	 * to those objects show through this one.
	 */
	public UpsInfo(String protocolType, UpsIdentity identity,
			RatingInfo ratingInfo, BatteryNumber batteryNumber,
			BuyInfo buyInfo) {
		super();
		this.protocolType = protocolType;
		this.identity = identity;
		this.ratingInfo = ratingInfo;
		this.batteryNumber = batteryNumber;
		this.buyInfo = buyInfo;
	}

	public String getProtocolType() {
		return protocolType;
	}

	public void setProtocolType(String protocolType) {
		this.protocolType = protocolType;
	}

}
