/*
 * Statistics row for one event. It holds an id, base name and type fields with per-language
 * variants, counts for several periods, and two comparison counts, periodA and periodB. calChange
 * derives changePercent from periodA and periodB. It must run after both are set and again
 * whenever either changes; otherwise the stored percent is stale.
 */
package cn.com.sellato.bean;

public class EventStatis {

  /**
   * Each name and type field is set and read on its own; no getter falls back to another when its
   * own value is null.
   */
  private String id;
  private String name;
  private String type;
  private String enName;
  private String enType;

  private String frName;
  private String frType;
  private String deType;
  private String deName;
  private String itType;
  private String itName;
  private String plType;
  private String plName;
  private String ptType;
  private String ptName;
  private String rusType;
  private String rusName;
  private String spType;
  private String spName;
  private String ukrType;
  private String ukrName;

  /**
   * Plain counts set by callers; only periodA and periodB feed calChange.
   */
  private int today;
  private int yesterday;
  private int thisWeek;
  private int lastWeek;
  private int thisMonth;
  private int lastMonth;
  private int thisYear;
  private int lastYear;
  private int periodA;
  private int periodB;
  /**
   * Set by calChange or directly through its setter, which can store a value that does not match
   * the periods.
   */
  private int changePercent;

  /**
   * Computes the change from periodA to periodB as a whole percent truncated toward zero. For
   * example, 20 to 30 gives (1.5 - 1) * 100 = 50, 20 to 10 gives -50, and 3 to 4 gives 33. Equal
   * periods return 0 first, which also covers both being zero.
   */
  public void calChange() {
    if (periodA == periodB) {
      changePercent = 0;
      return;
    }
    // A zero periodA cannot be divided by, so any change up from zero is fixed at 100; 0 to 7
    // gives 100.
    if (periodA != 0) {
      // The float cast keeps the fraction. With int division, 30 / 20 would be 1 and the result
      // would be 0 instead of 50.
      changePercent = (int) ((periodB / (float) periodA - 1) * 100);
    } else {
      changePercent = 100;
    }
  }

  public int getPeriodA() {
    return periodA;
  }

  /**
   * Setting a period does not recompute changePercent; call calChange afterwards.
   */
  public void setPeriodA(int periodA) {
    this.periodA = periodA;
  }

  public int getPeriodB() {
    return periodB;
  }

  public void setPeriodB(int periodB) {
    this.periodB = periodB;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getFrName() {
    return frName;
  }

  public void setFrName(String frName) {
    this.frName = frName;
  }

  public String getFrType() {
    return frType;
  }

  public void setFrType(String frType) {
    this.frType = frType;
  }

  public String getDeType() {
    return deType;
  }

  public void setDeType(String deType) {
    this.deType = deType;
  }

  public String getDeName() {
    return deName;
  }

  public void setDeName(String deName) {
    this.deName = deName;
  }

  public String getItType() {
    return itType;
  }

  public void setItType(String itType) {
    this.itType = itType;
  }

  public String getItName() {
    return itName;
  }

  public void setItName(String itName) {
    this.itName = itName;
  }

  public String getPlType() {
    return plType;
  }

  public void setPlType(String plType) {
    this.plType = plType;
  }

  public String getPlName() {
    return plName;
  }

  public void setPlName(String plName) {
    this.plName = plName;
  }

  public String getPtType() {
    return ptType;
  }

  public void setPtType(String ptType) {
    this.ptType = ptType;
  }

  public String getPtName() {
    return ptName;
  }

  public void setPtName(String ptName) {
    this.ptName = ptName;
  }

  public String getRusType() {
    return rusType;
  }

  public void setRusType(String rusType) {
    this.rusType = rusType;
  }

  public String getRusName() {
    return rusName;
  }

  public void setRusName(String rusName) {
    this.rusName = rusName;
  }

  public String getSpType() {
    return spType;
  }

  public void setSpType(String spType) {
    this.spType = spType;
  }

  public String getSpName() {
    return spName;
  }

  public void setSpName(String spName) {
    this.spName = spName;
  }

  public String getUkrType() {
    return ukrType;
  }

  public void setUkrType(String ukrType) {
    this.ukrType = ukrType;
  }

  public String getUkrName() {
    return ukrName;
  }

  public void setUkrName(String ukrName) {
    this.ukrName = ukrName;
  }

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getEnName() {
    return enName;
  }

  public void setEnName(String enName) {
    this.enName = enName;
  }

  public String getEnType() {
    return enType;
  }

  public void setEnType(String enType) {
    this.enType = enType;
  }

  public int getYesterday() {
    return yesterday;
  }

  public void setYesterday(int yesterday) {
    this.yesterday = yesterday;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public int getThisWeek() {
    return thisWeek;
  }

  public void setThisWeek(int thisWeek) {
    this.thisWeek = thisWeek;
  }

  public int getLastWeek() {
    return lastWeek;
  }

  public void setLastWeek(int lastWeek) {
    this.lastWeek = lastWeek;
  }

  public int getThisMonth() {
    return thisMonth;
  }

  public void setThisMonth(int thisMonth) {
    this.thisMonth = thisMonth;
  }

  public int getLastMonth() {
    return lastMonth;
  }

  public void setLastMonth(int lastMonth) {
    this.lastMonth = lastMonth;
  }

  public int getThisYear() {
    return thisYear;
  }

  public void setThisYear(int thisYear) {
    this.thisYear = thisYear;
  }

  public int getLastYear() {
    return lastYear;
  }

  public void setLastYear(int lastYear) {
    this.lastYear = lastYear;
  }

  public int getToday() {
    return today;
  }

  public void setToday(int today) {
    this.today = today;
  }

  public int getChangePercent() {
    return changePercent;
  }

  public void setChangePercent(int changePercent) {
    this.changePercent = changePercent;
  }

  /**
   * Evaluates 0.65 * 100 - 100 and prints the truncated int, -35, without using any instance.
   */
  public static void main(String[] args) {
    int changePercent = (int)(0.65f * 100 - 1 * 100);
    System.out.println(changePercent);

  }
}
