/*
 * Holds what a screen knows about one rentable item: identity and spec text, quantity and rate
 * strings, a numeric estimate, status flags, branch details, the rental dates and the user's
 * account context. Screens and CartDbManager fill it through setters and read it through getters.
 * It crosses activity boundaries only through writeToParcel and the Parcel constructor, which must
 * agree field for field. Dates are kept twice, as text and as boxed milliseconds, and getStartDate
 * and getEndDate choose between them at run time. No setter checks or converts its argument except
 * setEstRentalRate, which parses text.
 */
package com.lansara.hercmobileapp.cart.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lansara.hercmobileapp.cart.listener.CartSearch;

/**
 * One equipment item of the cart, of an item-detail page, of the favourites list or of the
 * suggested items, passed between screens as a Parcelable. The screens use several names for
 * one value; each group of names below reads and writes one field. The item key (the
 * equipmentnameindex column, category followed by class) is the key of the rental-rate replies.
 * branchCode is the code the rate request sends and the branchCode column stores;
 * locationBranchCode is the full code kept in locationbranchCodeactual.
 */
public class CartItem implements Parcelable {

    /**
     * Backs the item key and every alias of it. A key stored by any of the five key setters is
     * returned by all seven key getters.
     */
    private String equipmentName;
    private String equipmentTitle;
    private String spec1;
    private String spec2;
    private String spec3;
    private String equipCategory;
    private String equipClass;
    /**
     * Written only by setCategoryClass. setCatClass, despite its name, writes equipmentName and
     * leaves this field unchanged.
     */
    private String catClass;
    /**
     * Starts at 0. Negative or zero values are stored as given.
     */
    private int quantity;
    private String price;
    /**
     * A double, unlike the text rates, so it starts at 0.0 rather than null.
     */
    private double totalPrice;
    private String dayRate;
    private String weekRate;
    private String monthRate;
    private boolean discounted;
    private boolean favorite;
    /**
     * The initializer also runs before the Parcel constructor's body, but readString then
     * overwrites it, so an item rebuilt from a Parcel holds null if null was written.
     */
    private String suggestedItemsFlag = "";
    private String imageUrl;
    private boolean priceFetched;
    private boolean addedToCart;
    private String branchCode;
    private String locationBranchCode;
    private String branchAddress;
    private String branchDescription;
    private String branchPhone;
    private String zipCode;
    private String startDate;
    private String endDate;
    /**
     * Boxed so that null can mean "not set". Both the Parcel format and getStartDate rely on that
     * distinction.
     */
    private Long startDateMillis;
    private Long endDateMillis;
    private String espUser;
    private String accountNumber;
    private String countryCode;
    /**
     * Only its setter and the Parcel code touch this field; no getter in this class returns it.
     */
    private String loggedInUserMailId;
    /**
     * Not written to a Parcel, so an item rebuilt from one has no listener.
     */
    private CartSearch cartSearch;

    /**
     * Leaves every string null except suggestedItemsFlag (""), quantity 0, totalPrice 0.0, all
     * flags false and both millis null.
     */
    public CartItem() {
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them. The date millis may be
     * null, so each is preceded by a byte telling whether it is present.
     */
    protected CartItem(Parcel in) {
        equipmentName = in.readString();
        equipmentTitle = in.readString();
        spec1 = in.readString();
        spec2 = in.readString();
        spec3 = in.readString();
        equipCategory = in.readString();
        equipClass = in.readString();
        catClass = in.readString();
        quantity = in.readInt();
        price = in.readString();
        totalPrice = in.readDouble();
        dayRate = in.readString();
        weekRate = in.readString();
        monthRate = in.readString();
        // Each boolean travels as one byte. Any nonzero byte reads back as true.
        discounted = in.readByte() != 0;
        favorite = in.readByte() != 0;
        suggestedItemsFlag = in.readString();
        imageUrl = in.readString();
        priceFetched = in.readByte() != 0;
        addedToCart = in.readByte() != 0;
        branchCode = in.readString();
        locationBranchCode = in.readString();
        branchAddress = in.readString();
        branchDescription = in.readString();
        branchPhone = in.readString();
        zipCode = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        // Reads the presence byte first. For example, a null start was written as a 0 byte with no
        // long after it, so this line yields null without consuming a long, and the next byte read
        // is the end-date flag.
        startDateMillis = in.readByte() != 0 ? in.readLong() : null;
        endDateMillis = in.readByte() != 0 ? in.readLong() : null;
        espUser = in.readString();
        accountNumber = in.readString();
        countryCode = in.readString();
        loggedInUserMailId = in.readString();
    }

    /**
     * Android finds this public static field by its name when it rebuilds items from an Intent
     * extra or a Bundle. newArray supplies typed arrays for parcelled lists of items.
     */
    public static final Creator<CartItem> CREATOR = new Creator<CartItem>() {
        @Override
        public CartItem createFromParcel(Parcel in) {
            return new CartItem(in);
        }

        @Override
        public CartItem[] newArray(int size) {
            return new CartItem[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in the constructor's read order. A new field must go in at the same
        // position in both places; otherwise every later field is read shifted and takes the wrong
        // value.
        dest.writeString(equipmentName);
        dest.writeString(equipmentTitle);
        dest.writeString(spec1);
        dest.writeString(spec2);
        dest.writeString(spec3);
        dest.writeString(equipCategory);
        dest.writeString(equipClass);
        dest.writeString(catClass);
        dest.writeInt(quantity);
        dest.writeString(price);
        dest.writeDouble(totalPrice);
        dest.writeString(dayRate);
        dest.writeString(weekRate);
        dest.writeString(monthRate);
        dest.writeByte((byte) (discounted ? 1 : 0));
        dest.writeByte((byte) (favorite ? 1 : 0));
        dest.writeString(suggestedItemsFlag);
        dest.writeString(imageUrl);
        dest.writeByte((byte) (priceFetched ? 1 : 0));
        dest.writeByte((byte) (addedToCart ? 1 : 0));
        dest.writeString(branchCode);
        dest.writeString(locationBranchCode);
        dest.writeString(branchAddress);
        dest.writeString(branchDescription);
        dest.writeString(branchPhone);
        dest.writeString(zipCode);
        dest.writeString(startDate);
        dest.writeString(endDate);
        // Writes 1 followed by the long when a value is present, or only 0 when it is absent. This
        // keeps null distinct from any real millisecond count.
        dest.writeByte((byte) (startDateMillis != null ? 1 : 0));
        if (startDateMillis != null) dest.writeLong(startDateMillis);
        dest.writeByte((byte) (endDateMillis != null ? 1 : 0));
        if (endDateMillis != null) dest.writeLong(endDateMillis);
        dest.writeString(espUser);
        dest.writeString(accountNumber);
        dest.writeString(countryCode);
        dest.writeString(loggedInUserMailId);
    }

    // Item key: equipmentnameindex, category followed by class.

    public String getEquipmentName() {
        return equipmentName;
    }

    /**
     * Returns the same field as getEquipmentName, as do getViewId, getItemName, getEquipmentIndex,
     * getEquipmentNameIndex and getName.
     */
    public String getItemKey() {
        return equipmentName;
    }

    public String getViewId() {
        return equipmentName;
    }

    public String getItemName() {
        return equipmentName;
    }

    public String getEquipmentIndex() {
        return equipmentName;
    }

    public String getEquipmentNameIndex() {
        return equipmentName;
    }

    public String getName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public void setEquipKey(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    /**
     * Writes the item key, not catClass, so getCategoryClass does not see a value set here.
     */
    public void setCatClass(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public void setCartItemId(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public void setEquipmentNameIndex(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    // Name of the equipment as a favourites row shows it, for example "Articulating Boom Lift".

    public String getEquipmentTitle() {
        return equipmentTitle;
    }

    public void setEquipmentTitle(String equipmentTitle) {
        this.equipmentTitle = equipmentTitle;
    }

    // Specs: spec1 is the type name, spec2 and spec3 the two description lines. spec3 is also
    // the favourites id.

    public String getSpec1() {
        return spec1;
    }

    /**
     * Returns spec1, as do getSpec1, getTypeName, getItemTypeName and getItemType.
     */
    public String getItemSpec1() {
        return spec1;
    }

    public String getTypeName() {
        return spec1;
    }

    public String getItemTypeName() {
        return spec1;
    }

    public String getItemType() {
        return spec1;
    }

    public void setSpec1(String spec1) {
        this.spec1 = spec1;
    }

    public void setItemSpec1(String spec1) {
        this.spec1 = spec1;
    }

    public String getSpec2() {
        return spec2;
    }

    public String getItemSpec2() {
        return spec2;
    }

    /**
     * getDescription1 and getDesc1 both return spec2, the first description line.
     */
    public String getDescription1() {
        return spec2;
    }

    public String getDesc1() {
        return spec2;
    }

    public void setSpec2(String spec2) {
        this.spec2 = spec2;
    }

    public void setItemSpec2(String spec2) {
        this.spec2 = spec2;
    }

    public String getSpec3() {
        return spec3;
    }

    public String getItemSpec3() {
        return spec3;
    }

    public String getDescription2() {
        return spec3;
    }

    public String getDesc2() {
        return spec3;
    }

    /**
     * Returns spec3. Setting an equipment id therefore replaces the second description line, and
     * the reverse also holds.
     */
    public String getEquipmentId() {
        return spec3;
    }

    public void setSpec3(String spec3) {
        this.spec3 = spec3;
    }

    public void setItemSpec3(String spec3) {
        this.spec3 = spec3;
    }

    public void setEquipmentId(String spec3) {
        this.spec3 = spec3;
    }

    // Cat-class code as shown on a suggestion row, for example "310-0100".

    public String getCategoryClass() {
        // Returns only what setCategoryClass stored, and null otherwise.
        return catClass;
    }

    public void setCategoryClass(String catClass) {
        this.catClass = catClass;
    }

    public String getEquipCategory() {
        return equipCategory;
    }

    /**
     * getCategoryCode is the same value as getEquipCategory. setCategory and setCategoryCode write
     * the same field.
     */
    public String getCategoryCode() {
        return equipCategory;
    }

    public void setEquipCategory(String equipCategory) {
        this.equipCategory = equipCategory;
    }

    public void setCategoryCode(String equipCategory) {
        this.equipCategory = equipCategory;
    }

    public void setCategory(String equipCategory) {
        this.equipCategory = equipCategory;
    }

    public String getEquipClass() {
        return equipClass;
    }

    /**
     * getClassCode is the same value as getEquipClass.
     */
    public String getClassCode() {
        return equipClass;
    }

    public void setEquipClass(String equipClass) {
        this.equipClass = equipClass;
    }

    public void setClassCode(String equipClass) {
        this.equipClass = equipClass;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * Same value as getQuantity.
     */
    public int getEquipQty() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setEquipQty(int quantity) {
        this.quantity = quantity;
    }

    // Unit price as text, the itemprice column. Screens store "NA", "" or "0.00" when there is
    // no rate.

    public String getPrice() {
        // Returned as stored, with no parsing. Text such as "NA" comes back unchanged, and
        // getItemPrice, getRentalAmount, getRentalRate, getEstimatedPrice and getRate return the
        // same string.
        return price;
    }

    public String getItemPrice() {
        return price;
    }

    public String getRentalAmount() {
        return price;
    }

    public String getRentalRate() {
        return price;
    }

    public String getEstimatedPrice() {
        return price;
    }

    public String getRate() {
        return price;
    }

    /**
     * Does not touch totalPrice or priceFetched. Callers update those separately.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public void setItemPrice(String price) {
        this.price = price;
    }

    public void setRentalAmount(String price) {
        this.price = price;
    }

    public void setEstimatedPrice(String price) {
        this.price = price;
    }

    // Row estimate: unit price times quantity.

    public double getTotalPrice() {
        // Stored as given; nothing here multiplies. For example, a caller with price "45.50" and
        // quantity 3 stores 136.5.
        return totalPrice;
    }

    public double getEstTotal() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public void setEstTotal(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    /**
     * Takes the estimate as text, for example "137"; text that is not a number throws.
     */
    public void setEstRentalRate(String totalPrice) {
        // Double.parseDouble trims surrounding whitespace, so " 137 " gives 137.0. A null argument
        // throws NullPointerException.
        this.totalPrice = Double.parseDouble(totalPrice);
    }

    public String getDayRate() {
        // Day rate text as given. getDayRateValue returns the same string.
        return dayRate;
    }

    public String getDayRateValue() {
        return dayRate;
    }

    public void setDayRate(String dayRate) {
        this.dayRate = dayRate;
    }

    public String getWeekRate() {
        return weekRate;
    }

    public void setWeekRate(String weekRate) {
        this.weekRate = weekRate;
    }

    public String getMonthRate() {
        return monthRate;
    }

    public void setMonthRate(String monthRate) {
        this.monthRate = monthRate;
    }

    /**
     * isRateTypeVisible returns this same flag, and setDiscountRates writes it.
     */
    public boolean hasDiscountRates() {
        return discounted;
    }

    public boolean isRateTypeVisible() {
        return discounted;
    }

    public void setDiscounted(boolean discounted) {
        this.discounted = discounted;
    }

    public void setDiscountRates(boolean discounted) {
        this.discounted = discounted;
    }

    /**
     * CartDbManager marks favourites with setSelected; the favourites list uses the same flag
     * for its row check boxes.
     */
    public boolean isFavorite() {
        return favorite;
    }

    public boolean isSelected() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setSelected(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * The HAS_SUGGESTED_ITEMS text; "" until it is set.
     */
    public String getSuggestedItemsFlag() {
        return suggestedItemsFlag;
    }

    /**
     * Same string as getSuggestedItemsFlag.
     */
    public String getHasSuggestedItems() {
        return suggestedItemsFlag;
    }

    public void setSuggestedItemsFlag(String suggestedItemsFlag) {
        this.suggestedItemsFlag = suggestedItemsFlag;
    }

    public void setHasSuggestedItems(String suggestedItemsFlag) {
        this.suggestedItemsFlag = suggestedItemsFlag;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isPriceFetched() {
        // hasPrice returns this same flag. It is set on its own, so price may hold text while this
        // flag is still false.
        return priceFetched;
    }

    public boolean hasPrice() {
        return priceFetched;
    }

    public void setPriceFetched(boolean priceFetched) {
        this.priceFetched = priceFetched;
    }

    public boolean isAdded() {
        // False until setAddedToCart(true). The value survives a Parcel round trip.
        return addedToCart;
    }

    public void setAddedToCart(boolean addedToCart) {
        this.addedToCart = addedToCart;
    }

    // Branch code for the rate request and the branchCode column; the item screens store it
    // without its first character.

    public String getBranchCode() {
        // getBranchNumber and getElementId return this same code.
        return branchCode;
    }

    public String getBranchNumber() {
        return branchCode;
    }

    public String getElementId() {
        return branchCode;
    }

    public void setBranchCode(String branchCode) {
        this.branchCode = branchCode;
    }

    public void setBranchNumber(String branchCode) {
        this.branchCode = branchCode;
    }

    public void setElementId(String branchCode) {
        this.branchCode = branchCode;
    }

    /**
     * Writes branchCode, not locationBranchCode, despite its name.
     */
    public void setLocationCode(String branchCode) {
        this.branchCode = branchCode;
    }

    // Full branch code, the locationbranchCodeactual column.

    public String getLocationBranchCode() {
        return locationBranchCode;
    }

    public String getActualBranchCode() {
        return locationBranchCode;
    }

    /**
     * getBranch returns the full locationBranchCode, not the shorter branchCode.
     */
    public String getBranch() {
        return locationBranchCode;
    }

    public void setLocationBranchCode(String locationBranchCode) {
        this.locationBranchCode = locationBranchCode;
    }

    public void setActualBranchCode(String locationBranchCode) {
        this.locationBranchCode = locationBranchCode;
    }

    public void setLocationBranchCodeActual(String locationBranchCode) {
        this.locationBranchCode = locationBranchCode;
    }

    // Branch "City, ST-zip" line, the jobSiteCity column.

    public String getBranchAddress() {
        return branchAddress;
    }

    public String getAddressLine() {
        return branchAddress;
    }

    /**
     * getLocation and getAddressLine return the branch address line.
     */
    public String getLocation() {
        return branchAddress;
    }

    public void setBranchAddress(String branchAddress) {
        this.branchAddress = branchAddress;
    }

    public void setAddress(String branchAddress) {
        this.branchAddress = branchAddress;
    }

    public void setJobSiteCity(String branchAddress) {
        this.branchAddress = branchAddress;
    }

    // Branch lines joined with "|", the jobSiteAddress column.

    public String getBranchDescription() {
        return branchDescription;
    }

    public String getBranchName() {
        return branchDescription;
    }

    public String getBranchCity() {
        return branchDescription;
    }

    /**
     * getTitle returns the branch description, not equipmentTitle.
     */
    public String getTitle() {
        return branchDescription;
    }

    public void setBranchDescription(String branchDescription) {
        this.branchDescription = branchDescription;
    }

    public void setBranchName(String branchDescription) {
        this.branchDescription = branchDescription;
    }

    public void setJobSiteAddress(String branchDescription) {
        this.branchDescription = branchDescription;
    }

    // Branch phone, the jobSitePhone column.

    public String getBranchPhone() {
        // getDescription also returns the branch phone, not branchDescription or a spec line.
        return branchPhone;
    }

    public String getDescription() {
        return branchPhone;
    }

    /**
     * setDescription writes the branch phone.
     */
    public void setDescription(String branchPhone) {
        this.branchPhone = branchPhone;
    }

    /**
     * setZipCode, setPostalCode and setJobSiteZip write one field. Only writeToParcel reads it
     * back in this class.
     */
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setPostalCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setJobSiteZip(String zipCode) {
        this.zipCode = zipCode;
    }

    // Dates: as MMddyy text for the rate and suggestion requests, and as epoch milliseconds
    // (the startDate and endDate columns).

    /**
     * Returns the MMddyy text once one is set, otherwise the epoch milliseconds. Items read from
     * the cart table carry only the milliseconds, so a caller that assigns the result to a Long
     * gets those; callers that add it to a URL get the text.
     */
    @SuppressWarnings("unchecked")
    public <T> T getStartDate() {
        // Text wins whenever it is set, even if millis are set too. The cast is unchecked, so a
        // caller that assigns the result to a Long while text is set gets a ClassCastException at
        // that assignment, not here.
        return (T) (startDate != null ? startDate : startDateMillis);
    }

    /**
     * Same as getStartDate, for the end date.
     */
    @SuppressWarnings("unchecked")
    public <T> T getEndDate() {
        return (T) (endDate != null ? endDate : endDateMillis);
    }

    /**
     * Overloads setStartDate(long). A String argument lands here, and so does a literal null,
     * which clears the text and makes getStartDate fall back to the millis.
     */
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setStartDateText(String startDate) {
        this.startDate = startDate;
    }

    public void setStartDateParam(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEndDateText(String endDate) {
        this.endDate = endDate;
    }

    public void setEndDateParam(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Null until set; unboxing it then throws.
     */
    public Long getStartDateMillis() {
        return startDateMillis;
    }

    public Long getStartMillis() {
        // Same value as getStartDateMillis.
        return startDateMillis;
    }

    /**
     * A long or int argument selects this overload and stores millis; the text form is left as it
     * was.
     */
    public void setStartDate(long startDateMillis) {
        this.startDateMillis = startDateMillis;
    }

    public void setStartDateMillis(long startDateMillis) {
        this.startDateMillis = startDateMillis;
    }

    public void setStartTimestamp(long startDateMillis) {
        this.startDateMillis = startDateMillis;
    }

    public Long getEndDateMillis() {
        // Null until one of the three end-millis setters runs. Unboxing it before then throws.
        return endDateMillis;
    }

    public Long getEndMillis() {
        return endDateMillis;
    }

    public void setEndDate(long endDateMillis) {
        this.endDateMillis = endDateMillis;
    }

    public void setEndDateMillis(long endDateMillis) {
        this.endDateMillis = endDateMillis;
    }

    public void setEndTimestamp(long endDateMillis) {
        this.endDateMillis = endDateMillis;
    }

    // ESP (account) user flag as text, "true" or "false", the ismEspUser column.

    public String getEspUser() {
        return espUser;
    }

    /**
     * getAccountUserFlag, getExtraField and getCustomerRatesFlag all return this same text.
     */
    public String getAccountUserFlag() {
        return espUser;
    }

    public String getExtraField() {
        return espUser;
    }

    public String getCustomerRatesFlag() {
        return espUser;
    }

    public void setEspUser(String espUser) {
        this.espUser = espUser;
    }

    public void setEspUserFlag(String espUser) {
        this.espUser = espUser;
    }

    /**
     * setEspUserFlag and setAccountUser write the same field as setEspUser.
     */
    public void setAccountUser(String espUser) {
        this.espUser = espUser;
    }

    /**
     * The only getter for accountNumber. setAccountNumber and setCustomerNumber both write it.
     */
    public String getCustomerNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setCustomerNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    // Country code, the usercountrycode column and the companyCode of the rate request.

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * getUserCountryCode and getCompanyCode return the same code.
     */
    public String getUserCountryCode() {
        return countryCode;
    }

    public String getCompanyCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setUserCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Writes countryCode; no separate brand field exists.
     */
    public void setBrand(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setLoggedInUserMailId(String loggedInUserMailId) {
        this.loggedInUserMailId = loggedInUserMailId;
    }

    /**
     * setCartSearch, setFragment and setCartListener store the same screen reference. No getter
     * here returns it.
     */
    public void setCartSearch(CartSearch cartSearch) {
        this.cartSearch = cartSearch;
    }

    public void setFragment(CartSearch cartSearch) {
        this.cartSearch = cartSearch;
    }

    public void setCartListener(CartSearch cartSearch) {
        this.cartSearch = cartSearch;
    }
}
