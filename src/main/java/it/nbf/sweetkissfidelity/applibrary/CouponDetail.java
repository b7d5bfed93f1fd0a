/*
 * Holds the display fields of one coupon and builds two text blocks from them. getAddressLine
 * joins city, province and address, and toDisplayText puts the business name, that address line,
 * phone, e-mail and url on separate lines. The constructor turns a "//" placeholder in any of the
 * four date fields into an empty string and stores every other argument as given.
 */
package it.nbf.sweetkissfidelity.applibrary;

/**
 * Immutable detail of one coupon (COUPONGET reply). Only the fields kept here are exposed; several
 * constructor arguments are accepted but never stored.
 */
public class CouponDetail 
{
	/**
	 * Each field is set once in the constructor and never changed. The text builders call equals
	 * on businessName, phone, email, url, city, province and address, so a null argument for any
	 * of these leads to a NullPointerException later.
	 */
	private String description, pickupMode, usageMode, conditions, pointOfSale, category, issueDate, businessName, address, city, province, phone, email, url, pickupFrom, pickupUntil, validFrom, validUntil, validityType, validityDays, couponStatus;
	
	/**
	 * pickupFrom, pickupUntil, validFrom and validUntil must not be null, since each is compared
	 * with "//" before being stored.
	 */
	public CouponDetail(String code, String title, String subtitle, String barcode, String type, String fullPrice, String discountedPrice, 
						String advertising, String discountPercent, String description, String pickupMode, String usageMode, 
						String conditions, String pointOfSale, String category, String issueDate, String businessName, String address,
						String postalCode, String city, String province, String phone, String fax, String email, String url,
						String pickupFrom, String pickupUntil, String validFrom, String validUntil, String validityType, String validityDays, String couponStatus, String image
						)
	{
		this.description = "";
		this.pickupMode = "";
		this.usageMode = "";
		this.conditions = "";
		this.pointOfSale = "";
		this.category = "";
		this.issueDate = "";
		this.businessName = "";
		this.address = "";
		this.city = "";
		this.province = "";
		this.phone = "";
		this.email = "";
		this.url = "";
		this.pickupFrom = "";
		this.pickupUntil = "";
		this.validFrom = "";
		this.validUntil = "";
		this.validityType = "";
		this.validityDays = "";
		this.couponStatus = "";
		
		// "//" stands for an empty value
		if (pickupFrom.equals("//"))
		{
			pickupFrom = "";
		}
		
		if (pickupUntil.equals("//"))
		{
			pickupUntil = "";
		}
		
		if (validFrom.equals("//"))
		{
			validFrom = "";					
		}
		
		if (validUntil.equals("//"))
		{
			validUntil = "";					
		}			
		
		
		
		// Only the four date arguments have been normalized at this point. The other values,
		// including validityType and validityDays, are kept exactly as passed, with no trimming or
		// placeholder check.
		this.description = description;
		this.pickupMode = pickupMode;
		this.usageMode = usageMode;
		this.conditions = conditions;
		this.pointOfSale = pointOfSale;
		this.category = category;
		this.issueDate = issueDate;
		this.businessName = businessName;
		this.address = address;
		this.city = city;
		this.province = province;
		this.phone = phone;
		this.email = email;
		this.url = url;
		this.pickupFrom = pickupFrom;
		this.pickupUntil = pickupUntil;
		this.validFrom = validFrom;
		this.validUntil = validUntil;
		this.validityType = validityType;
		this.validityDays = validityDays;
		this.couponStatus = couponStatus;
	}
	
	public String getCategory()
	{
		return this.category;
	}

	public String getConditions()
	{
		return this.conditions;
	}

	/**
	 * Each non-empty part goes on its own line, in order: business name, address line, phone, e-mail
	 * and url. The result ends with "\n" unless every part is empty.
	 */
	public String toDisplayText()	
	{		
		String txtOut = "" + (!this.businessName.equals("") ? this.businessName + "\n" : "");
		
		// The address line is left out only when city, province and address are all empty.
		txtOut += ((!this.getAddressLine().equals("") ? this.getAddressLine() + "\n" : ""));
		
		txtOut += ((!this.phone.equals("") ? this.phone + "\n" : ""));
		txtOut += ((!this.email.equals("") ? this.email + "\n" : ""));
		txtOut += ((!this.url.equals("") ? this.url + "\n" : ""));
		
		return txtOut;
	}
	
	public String getDescription()
	{
		return this.description;
	}

	public String getIssueDate()
	{
		return this.issueDate;
	}

	public String getValidityDays()
	{
		return this.validityDays;
	}

	/**
	 * Builds text in the form "city (province)  - address". For example, "A", "B", "C" gives "A
	 * (B)  - C", with a double space before the dash.
	 */
	public String getAddressLine()
	{
		String text = "";

		// With no city, the text starts at the province, so "", "B", "C" gives "(B)  - C". With
		// only a city "A", the result is "A " with a trailing space.
		text += ((!this.city.equals("") ? this.city + " " : ""));
		text += ((!this.province.equals("") ? "(" + this.province + ") " : ""));
		// An empty address appends nothing, because the else branch adds that same empty string.
		text += ((!this.address.equals("") ? " - " + this.address : this.address));

		return text;
	}


	public String getPickupMode()
	{
		return this.pickupMode;
	}
	
	public String getUsageMode()
	{
		return this.usageMode;
	}

	public String getPointOfSale()
	{
		return this.pointOfSale;
	}

	public String getCouponStatus()
	{
		return this.couponStatus;
	}

	public String getValidityType()
	{
		return this.validityType;
	}

	public String getPickupUntil()
	{
		return this.pickupUntil;
	}

	public String getPickupFrom()
	{
		return this.pickupFrom;
	}

	public String getValidUntil() {
		return this.validUntil;
	}

	public String getValidFrom()
	{
		return this.validFrom;
	}

}
