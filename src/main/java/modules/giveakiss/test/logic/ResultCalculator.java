package modules.giveakiss.test.logic;

import com.quatavan.giveakiss.R;

/**
 * Chooses the result title and comment from the total of the percentages
 */
public final class ResultCalculator {

	private static final int[][] SINGLE_TEXTS = {
			{ R.string.result_single_title_1, R.string.result_single_comment_1 },
			{ R.string.result_single_title_2, R.string.result_single_comment_2 },
			{ R.string.result_single_title_3, R.string.result_single_comment_3 },
			{ R.string.result_single_title_4, R.string.result_single_comment_4 } };
	private static final int[][] COUPLE_TEXTS = {
			{ R.string.result_couple_title_1, R.string.result_couple_comment_1 },
			{ R.string.result_couple_title_2, R.string.result_couple_comment_2 },
			{ R.string.result_couple_title_3, R.string.result_couple_comment_3 },
			{ R.string.result_couple_title_4, R.string.result_couple_comment_4 } };

	private ResultCalculator() {
	}

	/**
	 * @param total sum of the three values (0-300)
	 * @return {title string id, comment string id}
	 */
	public static int[] getSingleTexts(int total) {
		return SINGLE_TEXTS[band(total, 150, 200, 250)];
	}

	/**
	 * @param total sum of the six values of both kissers (0-600)
	 * @return {title string id, comment string id}
	 */
	public static int[] getCoupleTexts(int total) {
		return COUPLE_TEXTS[band(total, 300, 400, 500)];
	}

	private static int band(int total, int... lowerLimits) {
		int band = 0;
		while (band < lowerLimits.length && total >= lowerLimits[band]) {
			band++;
		}
		return band;
	}
}
