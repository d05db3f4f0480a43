/*
 * Splits a name into data set and member: the text inside parentheses if present, otherwise
 * whatever follows the last period, or failing that, the last slash.
 */
package Build390;

class DSName {
	public String dataSet;
	public String memName;

	public DSName(String dsn) {
	int begPos = dsn.indexOf('(');
	
		if (begPos < 0) {
			begPos = dsn.lastIndexOf('.');
			if (begPos < 0) {
				begPos = dsn.lastIndexOf('/');
				dataSet = dsn.substring(0,begPos);
				memName = dsn.substring(begPos+1);
			} else {
				dataSet = dsn.substring(0,begPos);
				memName = dsn.substring(begPos + 1);
			}
		} else {
			dataSet = dsn.substring(0,begPos);
			int endPos = dsn.indexOf(')');
			memName = dsn.substring(begPos + 1, endPos);
		}
	}
}
