package com.car.index.common;

import java.io.Serializable;

/*
@dec: 汽车信息类
*/
public class AutoInfo implements Serializable
{
	/**
	 * Fixed so that serialized instances stay readable across compatible class changes. Altering
	 * it makes previously serialized forms fail to deserialize.
	 */
	private static final long serialVersionUID = 634786528087451747L;

	/**
	 * Stays -1 until set. writeIndex keeps only the low 28 bits, so -1 packs as 0x0fffffff, while
	 * the summary stores -1 as its _id.
	 */
	private int car_id=-1;
	/**
	 * Packed into a 4-bit field (0 to 15). The from argument of writeIndex, not this field, picks
	 * the summary collection.
	 */
	private int from=0;
	private String carType=null;
	private String carStyle=null;
	/**
	 * writeIndex reads only the first four characters as a year. For example, "2005-06" packs 15
	 * (2005 minus 1990) into a 5-bit field, and null or shorter text packs 31.
	 */
	private String buyDate=null;
	private String publishDate=null;
	/**
	 * writeIndex weights words from brand, carType, carStyle and series 4, words from color,
	 * location, gearshift and company_name 2, and words from the other indexed text 1.
	 */
	private String brand=null;
	private String color=null;
	/**
	 * Its segmented words also feed the location index, which maps each word to car ids.
	 */
	private String location=null;
	/**
	 * The summary key is "companyAddress", unlike "company_name", which keeps its field name.
	 */
	private String company_address=null;
	private String gearshift=null;

	/**
	 * writeIndex truncates the price to an int and caps it at 254 to fit 8 bits. This default of
	 * 255 is therefore packed as 254, while the summary keeps 255 under "price".
	 */
	private double carPrice=255;

	private boolean changeOwner=false;
	private String owner=null;
	/**
	 * Only the low 4 bits of the whole part are packed, so 12.8 packs as 12. The summary keeps the
	 * full double.
	 */
	private double mileAge=15;
	private String carCondition=null;
	private String phoneNumber=null;
	private String company_name=null;
	private String backup=null;
	private String photoAddress=null;
	/**
	 * Also forms the per-user term "huaxiauser" plus this value. When this is null, string
	 * concatenation yields "huaxiausernull".
	 */
	private String user_id=null;
	/**
	 * The summary key is "loginname". Unlike the other strings it has no initializer here; the
	 * constructor sets it to null.
	 */
	private String login_name;

	private boolean anjieFlag=false;

	private boolean operationFlag=false;

	/**
	 * brandCode and cityCode go only into the summary document, never into the packed index entry.
	 */
	private int brandCode = 0;
	private int cityCode = 0;
	private int carCata;
	private int country;
	private int gearType;
	private int old_id;
	private String series;
	private String factory;
	/**
	 * Packed into 2 bits, so the index entry keeps only the low 2 bits of this value.
	 */
	private int ispersonal;
	private double wholesalePrice;
	private String webSite;
	private int creditNum;
	private String standard;
	private int carProperty;
	private int retailPrice;
	private int saleStatus;
	private int isReplacement;
	private int isNewCar;
	private int isLm;
	private int door;

	/**
	 * Defaults of 15 for carCata and country and 3 for gearType and ispersonal are the all-ones
	 * values of their 4-bit and 2-bit fields in the entry ImportAllData.writeIndex packs. The
	 * mileAge default of 15 likewise fills its 4-bit field.
	 */
	public AutoInfo() {
		setCarCata(15);
		setCountry(15);
		setGearType(3);
		setOld_id(0);
		series=null;
		factory=null;
		ispersonal=3;
		login_name=null;
		standard=null;
		setWholesalePrice(0);
		setWebSite(null);
		setCreditNum(-1);
		this.carProperty=0;
		this.retailPrice=50;
		this.saleStatus=0;
		this.isReplacement=0;
		this.isNewCar=0;
		this.setIsLm(0);
		this.door=0;
	}

	/**
	 * @return the door
	 */
	public int getDoor() {
		return door;
	}

	/**
	 * @param door the door to set
	 */
	public void setDoor(int door) {
		this.door = door;
	}

	/**
	 * @return the carProperty
	 */
	public int getCarProperty() {
		return carProperty;
	}

	/**
	 * @param carProperty the carProperty to set
	 */
	public void setCarProperty(int carProperty) {
		this.carProperty = carProperty;
	}

	/**
	 * @return the retailPrice
	 */
	public int getRetailPrice() {
		return retailPrice;
	}

	/**
	 * @param retailPrice the retailPrice to set
	 */
	public void setRetailPrice(int retailPrice) {
		this.retailPrice = retailPrice;
	}

	/**
	 * @return the saleStatus
	 */
	public int getSaleStatus() {
		return saleStatus;
	}

	/**
	 * @param saleStatus the saleStatus to set
	 */
	public void setSaleStatus(int saleStatus) {
		this.saleStatus = saleStatus;
	}

	/**
	 * @return the isReplacement
	 */
	public int getIsReplacement() {
		return isReplacement;
	}

	/**
	 * @param isReplacement the isReplacement to set
	 */
	public void setIsReplacement(int isReplacement) {
		this.isReplacement = isReplacement;
	}

	/**
	 * @return the isNewCar
	 */
	public int getIsNewCar() {
		return isNewCar;
	}

	/**
	 * @param isNewCar the isNewCar to set
	 */
	public void setIsNewCar(int isNewCar) {
		this.isNewCar = isNewCar;
	}

	/**
	 * set car.id
	 */
	public void setCar_id(int car_id)
	{
		this.car_id = car_id;
	}

	/**
	 * get car.id
	 */
	public int getCar_id()
	{
		return car_id;
	}

	/**
	 * set from
	 */
	public void setFrom(int from)
	{
		this.from = from;
	}

	/**
	 * get from
	 */
	public int getFrom()
	{
		return from;
	}

	/**
	 * set car.type
	 */
	public void setCarType(String carType)
	{
		this.carType = carType;
	}

	/**
	 * get car.type
	 */
	public String getCarType()
	{
		return carType;
	}

	/**
	 * set car.style
	 */
	public void setCarStyle(String carStyle)
	{
		this.carStyle = carStyle;
	}

	/**
	 * get car.style
	 */
	public String getCarStyle()
	{
		return carStyle;
	}

	/**
	 * set buyDate
	 */
	public void setBuyDate(String buyDate)
	{
		this.buyDate = buyDate;
	}

	/**
	 * get buyDate
	 */
	public String getBuyDate()
	{
		return buyDate;
	}

	/**
	 * set publishDate
	 */
	public void setPublishDate(String publishDate)
	{
		this.publishDate = publishDate;
	}

	/**
	 * get publishDate
	 */
	public String getPublishDate()
	{
		return publishDate;
	}

	/**
	 * set brand
	 */
	public void setBrand(String brand)
	{
		this.brand = brand;
	}

	/**
	 * get brand
	 */
	public String getBrand()
	{
		return brand;
	}

	/**
	 * set color
	 */
	public void setColor(String color)
	{
		this.color = color;
	}

	/**
	 * get color
	 */
	public String getColor()
	{
		return color;
	}

	/**
	 * set location
	 */
	public void setLocation(String location)
	{
		this.location = location;
	}

	/**
	 * get location
	 */
	public String getLocation()
	{
		return location;
	}

	/**
	 * set company_address
	 */
	public void setCompany_address(String company_address)
	{
		this.company_address = company_address;
	}

	/**
	 * get company_address
	 */
	public String getCompany_address()
	{
		return company_address;
	}

	/**
	 * set gearshift
	 */
	public void setGearshift(String gearshift)
	{
		this.gearshift = gearshift;
	}

	/**
	 * get gearshift
	 */
	public String getGearshift()
	{
		return gearshift;
	}

	/**
	 * set car.price
	 */
	public void setCarPrice(double carPrice)
	{
		this.carPrice = carPrice;
	}

	/**
	 * get car.price
	 */
	public double getCarPrice()
	{
		return carPrice;
	}

	/**
	 * set changeOwner
	 */
	public void setChangeOwner(boolean changeOwner)
	{
		this.changeOwner = changeOwner;
	}

	/**
	 * get changeOwner
	 */
	public boolean getChangeOwner()
	{
		return changeOwner;
	}

	/**
	 * set owner
	 */
	public void setOwner(String o)
	{
		this.owner = o;
	}

	/**
	 * get owner
	 */
	public String getOwner()
	{
		return owner;
	}

	/**
	 * set AutoInfo.mileAge
	 */
	public void setMileAge(double mileage)
	{
		this.mileAge = mileage;
	}

	/**
	 * get AutoInfo.mileAge
	 */
	public double getMileAge()
	{
		return mileAge;
	}

	/**
	 * set AutoInfo.carCondition
	 */
	public void setCarCondition(String carCondition)
	{
		this.carCondition = carCondition;
	}

	/**
	 * get AutoInfo.carCondition
	 */
	public String getCarCondition()
	{
		return carCondition;
	}

	/**
	 * set AutoInfo.phoneNumber
	 */
	public void setPhoneNumber(String phone)
	{
		this.phoneNumber = phone;
	}

	/**
	 * get AutoInfo.phoneNumber
	 */
	public String getPhoneNumber()
	{
		return phoneNumber;
	}

	/**
	 * set AutoInfo.company_name
	 */
	public void setCompany_name(String name)
	{
		this.company_name = name;
	}

	/**
	 * get AutoInfo.company_name
	 */
	public String getCompany_name()
	{
		return company_name;
	}

	/**
	 * set AutoInfo.backup
	 */
	public void setBackup(String back)
	{
		this.backup = back;
	}

	/**
	 * get AutoInfo.backup
	 */
	public String getBackup()
	{
		return backup;
	}

	/**
	 * set AutoInfo.photoAddress
	 */
	public void setPhotoAddress(String photo)
	{
		this.photoAddress = photo;
	}

	/**
	 * get AutoInfo.photoAddress
	 */
	public String getPhotoAddress()
	{
		return photoAddress;
	}

	/**
	 * set AutoInfo.user_id
	 */
	public void setUser_id(String user)
	{
		this.user_id = user;
	}

	/**
	 * get AutoInfo.user_id
	 */
	public String getUser_id()
	{
		return user_id;
	}

	/**
	 * set AutoInfo.anjieFlag
	 */
	public void setAnjieFlag(boolean flag)
	{
		this.anjieFlag = flag;
	}

	/**
	 * get AutoInfo.anjieFlag
	 */
	public boolean isAnjieFlag()
	{
		return anjieFlag;
	}

	/**
	 * set AutoInfo.operationFlag
	 */
	public void setOperationFlag(boolean flag)
	{
		this.operationFlag = flag;
	}

	/**
	 * get AutoInfo.operationFlag
	 */
	public boolean isOperationFlag()
	{
		return operationFlag;
	}

	/**
	 * set brand_code
	 */
	public void setBrandCode(int brandCode)
	{
		this.brandCode = brandCode;
	}

	/**
	 * get brand_code
	 */
	public int getBrandCode()
	{
		return brandCode;
	}

	/**
	 * set city_code
	 */
	public void setCityCode(int cityCode)
	{
		this.cityCode = cityCode;
	}

	/**
	 * get city_code
	 */
	public int getCityCode()
	{
		return cityCode;
	}

	/**
	 * @return the carCata
	 */
	public int getCarCata() {
		return carCata;
	}

	/**
	 * @param carCata the carCata to set
	 */
	public void setCarCata(int carCata) {
		this.carCata = carCata;
	}

	/**
	 * @return the country
	 */
	public int getCountry() {
		return country;
	}

	/**
	 * @param country the country to set
	 */
	public void setCountry(int country) {
		this.country = country;
	}

	/**
	 * @return the gearType
	 */
	public int getGearType() {
		return gearType;
	}

	/**
	 * @param gearType the gearType to set
	 */
	public void setGearType(int gearType) {
		this.gearType = gearType;
	}

	/**
	 * @return the old_id
	 */
	public int getOld_id() {
		return old_id;
	}

	/**
	 * @param old_id the old_id to set
	 */
	public void setOld_id(int old_id) {
		this.old_id = old_id;
	}

	/**
	 * @param series the series to set
	 */
	public void setSeries(String series) {
		this.series = series;
	}

	/**
	 * @return the series
	 */
	public String getSeries() {
		return series;
	}

	/**
	 * @param factory the factory to set
	 */
	public void setFactory(String factory) {
		this.factory = factory;
	}

	/**
	 * @return the factory
	 */
	public String getFactory() {
		return factory;
	}

	/**
	 * @param ispersonal the ispersonal to set
	 */
	public void setIspersonal(int ispersonal) {
		this.ispersonal = ispersonal;
	}

	/**
	 * @return the ispersonal
	 */
	public int getIspersonal() {
		return ispersonal;
	}

	/**
	 * @param login_name the login_name to set
	 */
	public void setLogin_name(String login_name) {
		this.login_name = login_name;
	}

	/**
	 * @return the login_name
	 */
	public String getLogin_name() {
		return login_name;
	}

	/**
	 * @param wholesalePrice the wholesalePrice to set
	 */
	public void setWholesalePrice(double wholesalePrice) {
		this.wholesalePrice = wholesalePrice;
	}

	/**
	 * @return the wholesalePrice
	 */
	public double getWholesalePrice() {
		return wholesalePrice;
	}

	/**
	 * @param webSite the webSite to set
	 */
	public void setWebSite(String webSite) {
		this.webSite = webSite;
	}

	/**
	 * @return the webSite
	 */
	public String getWebSite() {
		return webSite;
	}

	/**
	 * @param creditNum the creditNum to set
	 */
	public void setCreditNum(int creditNum) {
		this.creditNum = creditNum;
	}

	/**
	 * @return the creditNum
	 */
	public int getCreditNum() {
		return creditNum;
	}

	/**
	 * @param standard the standard to set
	 */
	public void setStandard(String standard) {
		this.standard = standard;
	}

	/**
	 * @return the standard
	 */
	public String getStandard() {
		return standard;
	}

	/**
	 * @param isLm the isLm to set
	 */
	public void setIsLm(int isLm) {
		this.isLm = isLm;
	}

	/**
	 * @return the isLm
	 */
	public int getIsLm() {
		return isLm;
	}

}
