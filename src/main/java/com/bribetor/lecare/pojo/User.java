/*
 * Holds the signed-in user's profile as plain strings, and getInstance returns one shared object.
 * Each of the 18 fields has a setter. Six of them (unitCode, unitName, userType, userJob, address,
 * createTime) have no getter, so this class lets them be written but not read back. Setters store
 * values as given, null included, with no checks.
 */
package com.bribetor.lecare.pojo;

/**
 * The signed-in user, one instance for the whole app (Cache.userinfo).
 */
public class User {

    /**
     * Created when the class loads and returned unchanged by every getInstance call, so every
     * caller that uses it shares the same fields.
     */
    private static final User instance = new User();

    /**
     * The user id that the list requests send as userId.
     */
    private String id;
    private String name;
    private String birthday;
    private String account;
    private String password;
    private String unitCode;
    private String unitName;
    private String userType;
    private String sex;
    /**
     * A file name on the image server: MenuFragment appends it to image.url after a "/".
     */
    private String photo;
    private String telephone;
    private String userJob;
    private String address;
    private String proofNum;
    private String createTime;
    /**
     * A path to a file on the device. MenuFragment prefers it over photo when that file exists.
     */
    private String localPhoto;
    private String perfectInfo;
    private String location;

    public static User getInstance() {
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setUserJob(String userJob) {
        this.userJob = userJob;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProofNum() {
        return proofNum;
    }

    public void setProofNum(String proofNum) {
        this.proofNum = proofNum;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getLocalPhoto() {
        return localPhoto;
    }

    public void setLocalPhoto(String localPhoto) {
        this.localPhoto = localPhoto;
    }

    public String getPerfectInfo() {
        return perfectInfo;
    }

    public void setPerfectInfo(String perfectInfo) {
        this.perfectInfo = perfectInfo;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
