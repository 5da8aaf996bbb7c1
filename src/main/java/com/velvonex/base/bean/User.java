/*
 * Holds one account's state as a plain mutable bean: credentials and access token, identity and
 * certification data, age and adult flag, phone-binding and password-change flags, and VIP
 * figures. Nothing here validates or derives values except two methods: getInsensitivePhoneNumber
 * masks the phone, and toString dumps every field as JSON through Gson. Because the class is
 * Serializable, adding, removing or renaming fields changes its serialized form.
 */
package com.velvonex.base.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class User implements Serializable {
  private String accessToken;
  /**
   * The field keeps its "is" prefix, while the accessors are isRegister and setRegister. Gson
   * output therefore uses the key isRegister.
   */
  private boolean isRegister;
  private String userId;
  private String userName;
  private String password;
  private String phoneNumber;
  private String authorizeCode;
  private String realName;
  private String idCard;
  private int age;
  private int authIdentity;
  private boolean countryCertification;
  // 是否进入严格的游客模式
  private boolean strictTouristMode;
  private int certificationStatus;
  /**
   * The explicit false matches a boolean's default. A fresh User counts as not adult until
   * setAdult is called.
   */
  private boolean isAdult = false;
  private String pi;
  private int certificationFailureTime;
  private int interval;
  private int userType;
  private String certificationFailureContent;
  private boolean whetherChangePassword;
  /**
   * showBindPhoneView and whetherBindPhone are separate flags set independently, and nothing here
   * keeps them consistent.
   */
  private boolean showBindPhoneView;
  private boolean whetherBindPhone;
  private int vipLevel;
  private double vipScore;
  private double vipNextScore;
  private boolean moneySaveCard;
  /**
   * Stored as a String with no parsing, so its format is whatever the caller sets.
   */
  private String firstPayTime;

  public boolean whetherShowBindPhoneView() {
    return showBindPhoneView;
  }

  public void setShowBindPhoneView(boolean showBindPhoneView) {
    this.showBindPhoneView = showBindPhoneView;
  }

  public int getUserType() {
    return userType;
  }

  public void setUserType(int userType) {
    this.userType = userType;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }
  /**
   * Null or empty gives "". Otherwise the regex keeps the first three and last four digits of a
   * run of at least seven digits and replaces the middle with exactly four asterisks. For example,
   * 13812345678 gives 138****5678, and 123456789 gives 123****6789. A string with no run of seven
   * digits matches nothing and comes back unchanged.
   */
  public String getInsensitivePhoneNumber() {
    if (phoneNumber == null || phoneNumber.isEmpty()) {
      return "";
    }
    return this.phoneNumber.replaceAll("(\\d{3})\\d*(\\d{4})","$1****$2");
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public int getAge() {
    return age;
  }

  public void setAge(int age) {
    this.age = age;
  }

  public String getAccessToken() {
    return accessToken;
  }

  public void setAccessToken(String accessToken) {
    this.accessToken = accessToken;
  }

  public String getAuthorizeCode() {
    return authorizeCode;
  }

  public void setAuthorizeCode(String authorizeCode) {
    this.authorizeCode = authorizeCode;
  }

  public String getRealName() {
    return realName;
  }

  public void setRealName(String realName) {
    this.realName = realName;
  }

  public String getIdCard() {
    return idCard;
  }

  public void setIdCard(String idCard) {
    this.idCard = idCard;
  }

  public int getAuthIdentity() {
    return authIdentity;
  }

  public void setAuthIdentity(int authIdentity) {
    this.authIdentity = authIdentity;
  }

  public boolean isCountryCertification() {
    return countryCertification;
  }

  public void setCountryCertification(boolean countryCertification) {
    this.countryCertification = countryCertification;
  }

  public boolean isStrictTouristMode() {
    return strictTouristMode;
  }

  public void setStrictTouristMode(boolean strictTouristMode) {
    this.strictTouristMode = strictTouristMode;
  }

  public int getCertificationStatus() {
    return certificationStatus;
  }

  public void setCertificationStatus(int certificationStatus) {
    this.certificationStatus = certificationStatus;
  }

  public String getPi() {
    return pi;
  }

  public void setPi(String pi) {
    this.pi = pi;
  }

  public int getCertificationFailureTime() {
    return certificationFailureTime;
  }

  public void setCertificationFailureTime(int certificationFailureTime) {
    this.certificationFailureTime = certificationFailureTime;
  }

  public String getCertificationFailureContent() {
    return certificationFailureContent;
  }

  public void setCertificationFailureContent(String certificationFailureContent) {
    this.certificationFailureContent = certificationFailureContent;
  }

  public int getInterval() {
    return interval;
  }

  public void setInterval(int interval) {
    this.interval = interval;
  }

  public boolean whetherChangePassword() {
    return whetherChangePassword;
  }

  public void setWhetherChangePassword(boolean whetherChangePassword) {
    this.whetherChangePassword = whetherChangePassword;
  }

  public boolean whetherBindPhone() {
    return whetherBindPhone;
  }

  public void setWhetherBindPhone(boolean whetherBindPhone) {
    this.whetherBindPhone = whetherBindPhone;
  }

  public boolean isRegister() {
    return isRegister;
  }

  public void setRegister(boolean register) {
    isRegister = register;
  }

  /**
   * Integer codes kept beside the userType field. setUserType accepts any int and does not check
   * it against them.
   */
  public static class UserType {
    public static final int ACCOUNT = 1;
    public static final int PHONE = 2;
    public static final int ONE_KEY_PHONE = 3;
  }

  public boolean isAdult() {
    return isAdult;
  }

  public void setAdult(boolean adult) {
    isAdult = adult;
  }


  public int getVipLevel() {
    return vipLevel;
  }

  public void setVipLevel(int vipLevel) {
    this.vipLevel = vipLevel;
  }

  public double getVipScore() {
    return vipScore;
  }

  public void setVipScore(double vipScore) {
    this.vipScore = vipScore;
  }

  public double getVipNextScore() {
    return vipNextScore;
  }

  public void setVipNextScore(double vipNextScore) {
    this.vipNextScore = vipNextScore;
  }

  public boolean isMoneySaveCard() {
    return moneySaveCard;
  }

  public void setMoneySaveCard(boolean moneySaveCard) {
    this.moneySaveCard = moneySaveCard;
  }

  public String getFirstPayTime() {
    return firstPayTime;
  }

  public void setFirstPayTime(String firstPayTime) {
    this.firstPayTime = firstPayTime;
  }

  @Override
  public String toString() {
    // Gson reads fields directly, not getters, so the JSON holds every non-transient field under
    // its field name whatever its getter is called. A new Gson is built on each call.
    return new Gson().toJson(this);
  }
}
