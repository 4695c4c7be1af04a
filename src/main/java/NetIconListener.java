/**
 * One-method callback through which a String value is passed.
 */
interface  NetIconListener
{
	void infoIcon(String value);
}
