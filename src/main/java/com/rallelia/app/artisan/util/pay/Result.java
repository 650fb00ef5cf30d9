package com.rallelia.app.artisan.util.pay;

/**
 * Alipay's pay result string: resultStatus={9000};memo={...};result={...}. Only resultStatus is
 * read ("9000" paid, "8000" waiting for confirmation, "6000" cancelled, others failed); it stays
 * null when the string has none.
 */
public class Result {

	public String resultStatus;

	public Result(String rawResult) {
		String prefix = "resultStatus={";
		int start = rawResult.indexOf(prefix);
		if (start >= 0) {
			start += prefix.length();
			int end = rawResult.indexOf('}', start);
			if (end >= 0) {
				resultStatus = rawResult.substring(start, end);
			}
		}
	}
}
