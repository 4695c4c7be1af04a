/**
 * One-method callback through which a String value is passed.
 */
interface  NetListener
{
	void infoText(String value);
}
