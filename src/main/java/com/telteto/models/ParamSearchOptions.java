/*
 * Holds a set of lens search filters as final fields, any of which may be null, and gives the set
 * value equality. equals compares all twenty fields pairwise through the null-safe internalEquals,
 * and hashCode hashes the same fields. Two instances built from the same arguments are therefore
 * equal, hash alike, and can serve as keys in hash-based collections.
 */
package com.telteto.models;

public class ParamSearchOptions
{
	public final Integer systemId;
	public final Integer brandId;
	public final String formatId;
	public final String zoomId;
	public final Integer focusType;
	public final Integer focalFrom;
	public final Integer focalTo;
	public final Integer diaphragmFrom;
	public final Integer diaphragmTo;
	public final Integer priceFrom;
	public final Integer priceTo;
	public final Integer usm;
	public final Integer macro;
	public final Integer fisheye;
	public final Integer mirror;
	public final Integer shift;
	public final Integer tilt;
	public final Integer soft;
	public final Integer is;
	public final Integer dc;

	public ParamSearchOptions (
		Integer systemId,
		Integer brandId,
		String formatId,
		String zoomId,
		Integer focusType,
		Integer focalFrom,
		Integer focalTo,
		Integer diaphragmFrom,
		Integer diaphragmTo,
		Integer priceFrom,
		Integer priceTo,
		Integer usm,
		Integer macro,
		Integer fisheye,
		Integer mirror,
		Integer shift,
		Integer tilt,
		Integer soft,
		Integer is,
		Integer dc)
	{
		this.systemId = systemId;
		this.brandId = brandId;
		this.formatId = formatId;
		this.zoomId = zoomId;
		this.focusType = focusType;
		this.focalFrom = focalFrom;
		this.focalTo = focalTo;
		this.diaphragmFrom = diaphragmFrom;
		this.diaphragmTo = diaphragmTo;
		this.priceFrom = priceFrom;
		this.priceTo = priceTo;
		this.usm = usm;
		this.macro = macro;
		this.fisheye = fisheye;
		this.mirror = mirror;
		this.shift = shift;
		this.tilt = tilt;
		this.soft = soft;
		this.is = is;
		this.dc = dc;
	}

	/**
	 * Null-safe comparison: two nulls count as equal, exactly one null counts as unequal, and
	 * otherwise obj1.equals(obj2) decides. For example, internalEquals(null, 5) is false and
	 * internalEquals(5, 5) is true.
	 */
	static boolean internalEquals(Object obj1, Object obj2)
	{
		return obj1 == null && obj2 == null ? true
					  : obj1 != null && obj2 != null ? obj1.equals(obj2) : false;
	}
	@Override
	public boolean equals(Object o)
	{
		boolean result  = false;
		if (o instanceof ParamSearchOptions)
		{
			ParamSearchOptions opt = (ParamSearchOptions) o;
			// The chain stops at the first field that differs. An instance that differs only in
			// priceTo still compares every earlier field before returning false.
			result = internalEquals (systemId, opt.systemId)
					 && internalEquals(brandId,opt.brandId)
					 && internalEquals(formatId,opt.formatId)
					 && internalEquals(zoomId,opt.zoomId)
					 && internalEquals(focusType,opt.focusType)
					 && internalEquals(focalFrom, opt.focalFrom)
					 && internalEquals(focalTo, opt.focalTo)
					 && internalEquals(diaphragmFrom, opt.diaphragmFrom)
					 && internalEquals(diaphragmTo, opt.diaphragmTo)
					 && internalEquals(priceFrom, opt.priceFrom)
					 && internalEquals(priceTo, opt.priceTo)
					 && internalEquals(usm, opt.usm)
					 && internalEquals(macro, opt.macro)
					 && internalEquals(fisheye, opt.fisheye)
					 && internalEquals(mirror, opt.mirror)
					 && internalEquals(shift, opt.shift)
					 && internalEquals(tilt, opt.tilt)
					 && internalEquals(soft, opt.soft)
					 && internalEquals(is, opt.is)
					 && internalEquals(dc, opt.dc);
		}
		// Stays false when o is null or of another type, since instanceof is false for null.
		return result;

	}
	@Override
	public int hashCode()
	{
		// Lists exactly the fields equals compares, and null entries contribute zero, so instances
		// that are equal under equals get the same hash.
		return java.util.Arrays.hashCode (new Object[] {systemId, brandId, formatId, zoomId, focusType, focalFrom,
			focalTo, diaphragmFrom, diaphragmTo, priceFrom, priceTo, usm, macro, fisheye, mirror, shift, tilt, soft, is, dc});
	}
}
