package it.nbf.sweetkissfidelity.applibrary;

/**
 * Immutable detail of one coupon (COUPONGET reply). Only the fields kept here are exposed; several
 * constructor arguments are accepted but never stored.
 */
public class CouponDetail 
{
	private String code, title, category, detail, note, amount, label, header, suffix, prefix, qualifier, line2, line3, line4, rowName, rowTag, rowValue, rowExtra, tag, total, extra;
	
	public CouponDetail(String fTicImg, String fTicSiae, String fTicCc, String fTicAnn, String fTicTrn, String fTicBtan, String fTicImgRes, 
						String fTicBarcode, String fTicPrnCod, String codice, String title, String category, 
						String detail, String note, String amount, String label, String header, String suffix,
						String radius, String prefix, String qualifier, String line2, String hours, String line3, String line4,
						String rowName, String rowType, String rowValue, String rowExtra, String tag, String total, String extra, String paymentBarImageRes
						)
	{
		this.code = "";
		this.title = "";
		this.category = "";
		this.detail = "";
		this.note = "";
		this.amount = "";
		this.label = "";
		this.header = "";
		this.suffix = "";
		this.prefix = "";
		this.qualifier = "";
		this.line2 = "";
		this.line3 = "";
		this.line4 = "";
		this.rowName = "";
		this.rowTag = "";
		this.rowValue = "";
		this.rowExtra = "";
		this.tag = "";
		this.total = "";
		this.extra = "";
		
		// "//" stands for an empty value
		if (rowName.equals("//"))
		{
			rowName = "";
		}
		
		if (rowType.equals("//"))
		{
			rowType = "";
		}
		
		if (rowValue.equals("//"))
		{
			rowValue = "";					
		}
		
		if (rowExtra.equals("//"))
		{
			rowExtra = "";					
		}			
		
		
		
		this.code = codice;
		this.title = title;
		this.category = category;
		this.detail = detail;
		this.note = note;
		this.amount = amount;
		this.label = label;
		this.header = header;
		this.suffix = suffix;
		this.prefix = prefix;
		this.qualifier = qualifier;
		this.line2 = line2;
		this.line3 = line3;
		this.line4 = line4;
		this.rowName = rowName;
		this.rowTag = rowType;
		this.rowValue = rowValue;
		this.rowExtra = rowExtra;
		this.tag = tag;
		this.total = total;
		this.extra = extra;
	}
	
	public String getAmount()
	{
		return this.amount;
	}

	public String getDetail()
	{
		return this.detail;
	}

	/**
	 * Each non-empty part goes on its own line, in order: header, description, line2-4. The result
	 * ends with "\n" unless every part is empty.
	 */
	public String toDisplayText()	
	{		
		String txtOut = "" + (!this.header.equals("") ? this.header + "\n" : "");
		
		txtOut += ((!this.getDescription().equals("") ? this.getDescription() + "\n" : ""));
		
		txtOut += ((!this.line2.equals("") ? this.line2 + "\n" : ""));
		txtOut += ((!this.line3.equals("") ? this.line3 + "\n" : ""));
		txtOut += ((!this.line4.equals("") ? this.line4 + "\n" : ""));
		
		return txtOut;
	}
	
	public String getCode()
	{
		return this.code;
	}

	public String getLabel()
	{
		return this.label;
	}

	public String getTotal()
	{
		return this.total;
	}

	/**
	 * Builds text in the form "prefix (qualifier)  - suffix". For example, "A", "B", "C" gives "A
	 * (B)  - C", with a double space before the dash.
	 */
	public String getDescription()
	{
		String text = "";

		text += ((!this.prefix.equals("") ? this.prefix + " " : ""));
		text += ((!this.qualifier.equals("") ? "(" + this.qualifier + ") " : ""));
		text += ((!this.suffix.equals("") ? " - " + this.suffix : this.suffix));

		return text;
	}


	public String getTitle()
	{
		return this.title;
	}
	
	public String getCategory()
	{
		return this.category;
	}

	public String getNote()
	{
		return this.note;
	}

	public String getExtra()
	{
		return this.extra;
	}

	public String getTag()
	{
		return this.tag;
	}

	public String getRowTag()
	{
		return this.rowTag;
	}

	public String getRowName()
	{
		return this.rowName;
	}

	public String getRowExtra() {
		return this.rowExtra;
	}

	public String getRowValue()
	{
		return this.rowValue;
	}

}
