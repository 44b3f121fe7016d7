/*
 * Declares the contract each variant class implements: eleven String getters and one int getter,
 * getOemInfo11, which every shown implementation fills with a drawable resource id.
 */
package kr.co.lorsatra.oem;

public interface OEM_00 {
	public abstract String getOemInfo01();
	public abstract String getOemInfo02();
	public abstract String getOemInfo03();
	public abstract String getOemInfo04();
	public abstract String getOemInfo05();
	public abstract String getOemInfo06();
	public abstract String getOemInfo07();
	public abstract String getOemInfo08();
	public abstract String getOemInfo09();
	public abstract String getOemInfo10();
	public abstract int getOemInfo11();
	public abstract String getOemInfo12();
}
