/*
 * Fills two LinearLayout rows with star ImageViews from a count of half stars. showTeamFriendStars
 * rebuilds both rows from scratch under the STAR_LOCK monitor, with at most five views per row.
 * The private show* helpers instead restyle ImageViews already in the rows by index. They pass an
 * int[2] of next free slots from one stage to the next, so each row must already hold enough
 * children. getTargetStars reads the target for the current time from SensorDAO and caps it at
 * MAX_HALF_STAR.
 */
package com.wellerel.yhky.company.sport;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talledex.zjjk.db.SensorDAO;
import com.talledex.zjjk.sunshine.R;
import com.talledex.zjjk.utils.AppUtil;

public class StarUtil {
	public static final int MAX_HALF_STAR = 16;
	public static final int MAX_STAR = 8;
	/**
	 * Monitor for showTeamFriendStars; being an interned literal, code synchronizing on the same
	 * literal anywhere shares this lock.
	 */
	public static final String STAR_LOCK = "STAR_LOCK";

	/**
	 * star counts half stars: above 20 is capped, and an odd value adds one slot whose last image
	 * is the half variant, so 7 gives four slots with the fourth half.
	 */
	public static void showTeamFriendStars(LinearLayout star_list1, LinearLayout star_list2, int star) {
		synchronized (STAR_LOCK) {
			if (star > 20) {
				star = 20;
			}

			boolean isBan = false;
			int halfStar = star / 2;
			if (star % 2 != 0) {
				halfStar++;
				isBan = true;
			}
			if (halfStar > 10) {
				halfStar = 10;
			}
			prepareFriendImageList(star_list1, star_list2, halfStar, isBan);
		}
	}

	/**
	 * Both rows are cleared first, so the child-count subtraction yields the full count. Row one
	 * takes up to five slots and row two the rest. For example, halfStar 7 gives five full stars,
	 * then two slots in row two with the second half when isBan, plus three GONE placeholders so
	 * row two holds five views.
	 */
	private static void prepareFriendImageList(LinearLayout star_list1, LinearLayout star_list2, int halfStar, boolean isBan) {
		star_list1.removeAllViews();
		star_list2.removeAllViews();

		if (halfStar == 0) {
			return;
		}

		// each row holds at most five stars
		int count1 = 0;
		int count2 = 0;
		if (halfStar > 5) {
			count1 = 5;
			count2 = halfStar - 5;
		} else {
			count1 = halfStar;
		}

		Context context = star_list1.getContext();
		int length = count1 - star_list1.getChildCount();
		if (length != 0) {
			ImageView view;
			for (int i = 0; i < length; i++) {
				view = new ImageView(context);

				if (isBan) {
					// The half image ends row one only when row two stays empty.
					if (i + 1 == length && count2 == 0) {
						view.setBackgroundResource(R.drawable.friends_list_insist_h);
					} else {
						view.setBackgroundResource(R.drawable.friends_list_insist);
					}
				} else {
					view.setBackgroundResource(R.drawable.friends_list_insist);
				}

				star_list1.addView(view);
			}
		}

		context = star_list2.getContext();
		length = count2 - star_list2.getChildCount();
		if (length != 0) {
			ImageView view;
			for (int i = 0; i < 5; i++) {
				view = new ImageView(context);

				if (i < length) {
					if (isBan && i + 1 == length) {
						view.setBackgroundResource(R.drawable.friends_list_insist_h);
					} else {
						view.setBackgroundResource(R.drawable.friends_list_insist);
					}
				} else {
					view.setBackgroundResource(R.drawable.friends_list_insist_h);
					view.setVisibility(View.GONE);
				}
				star_list2.addView(view);
			}
		}
	}

	/**
	 * Stars up to excess come from showLessExcessStars, and the rest use the over images from the
	 * slots it returned, only when excess is positive and not below lastStar. The surplus is
	 * passed as the star argument and the total as cStars; an odd excess already drew a half star,
	 * so the surplus loses one.
	 */
	private static void showStarImage(LinearLayout star_list1, LinearLayout star_list2, int star, int lastStar, int excess, int maxStar) {
		int[] commInfo = showLessExcessStars(star_list1, star_list2, star, excess, maxStar, lastStar);
		if (star > excess && excess >= lastStar) {
			if (excess > 0) {
				int cStars = star - excess;
				if (excess % 2 == 1)
					cStars--;
				showThanExcessStars(star_list1, star_list2, cStars, commInfo, maxStar, star, excess);
			}
		}
	}

	/**
	 * Draws min(star, excess) half stars, two per full image, filling row one to maxStar and then
	 * row two, plus one half image if odd. The b images apply only when star and lastStar are both
	 * at most 6. For example, with star 9, excess 12, lastStar 10 and maxStar 8, it draws four
	 * star_s_f, then star_s_f_h_g at index 4 since star is below lastStar, and returns {5, 0}.
	 */
	private static int[] showLessExcessStars(LinearLayout star_list1, LinearLayout star_list2, int star, int excess, int maxStar, int lastStar) {
		int cStars = star;
		if (star > excess) {
			cStars = excess;
		}

		int count = cStars / 2;
		int count1 = 0;
		int count2 = 0;
		if (count <= maxStar) {
			count1 = count;
		} else {
			count1 = maxStar;
			count2 = count - maxStar;
		}

		String id;
		if (star <= 6 && lastStar <= 6) {
			id = "star_b_f";
		} else {
			id = "star_s_f";
		}
		int resID = AppUtil.getDrawableId(id);
		for (int i = 0; i < count1; i++) {
			showStar(star_list1, i, resID);
		}
		if (count2 > 0) {
			for (int i = 0; i < count2; i++) {
				showStar(star_list2, i, resID);
			}
		}

		if (cStars % 2 == 1) {
			if (star < lastStar) {
				if (star <= 6 && lastStar <= 6) {
					id = "star_b_f_h_g";
				} else {
					id = "star_s_f_h_g";
				}
			} else {
				if (star <= 6 && lastStar <= 6) {
					id = "star_b_f_h";
				} else {
					id = "star_s_f_h";
				}
			}
			resID = AppUtil.getDrawableId(id);
			if (count1 < maxStar) {
				showStar(star_list1, count1, resID);
				count1++;
			} else {
				showStar(star_list2, count2, resID);
				count2++;
			}
		}
		return new int[] { count1, count2 };
	}

	/**
	 * Same two-row fill as showThanExcessStars with yellow images; an odd half is yellow when
	 * cStars exceeds excess, else n_star201. commInfo is changed in place and returned.
	 */
	private static int[] showThanTartgetStars(LinearLayout star_list1, LinearLayout star_list2, int star, int[] commInfo, int maxStar, int cStars,
			int excess) {
		int count = star / 2;

		String id = "n_star_yellow";
		int resID = AppUtil.getDrawableId(id);
		int i = 0;
		int countTemp = 0;
		for (i = commInfo[0]; i < maxStar; i++) {
			if (count == countTemp) {
				break;
			}
			showStar(star_list1, i, resID);
			countTemp++;
			commInfo[0]++;
		}

		for (i = commInfo[1]; i < maxStar; i++) {
			if (count == countTemp) {
				break;
			}
			showStar(star_list2, i, resID);
			countTemp++;
			commInfo[1]++;
		}

		if (star % 2 == 1) {
			if (cStars > excess)
				id = "n_star_yellow";
			else
				id = "n_star201";
			resID = AppUtil.getDrawableId(id);
			if (commInfo[0] < maxStar) {
				showStar(star_list1, commInfo[0], resID);
				commInfo[0]++;
			} else {
				if (commInfo[1] < maxStar) {
					showStar(star_list2, commInfo[1], resID);
					commInfo[1]++;
				}
			}
		}
		return commInfo;
	}

	/**
	 * Places star/2 over images from commInfo[0] in row one, then from commInfo[1] in row two,
	 * capped at maxStar each, plus a half image if star is odd and a slot remains; commInfo
	 * advances in place.
	 */
	private static void showThanExcessStars(LinearLayout star_list1, LinearLayout star_list2, int star, int[] commInfo, int maxStar, int cStars,
			int excess) {
		int count = star / 2;

		String id = "star_s_over";
		int resID = AppUtil.getDrawableId(id);

		int i = 0;
		int countTemp = 0;
		for (i = commInfo[0]; i < maxStar; i++) {
			if (count == countTemp) {
				break;
			}
			showStar(star_list1, i, resID);
			countTemp++;
			commInfo[0]++;
		}

		for (i = commInfo[1]; i < maxStar; i++) {
			if (count == countTemp) {
				break;
			}
			showStar(star_list2, i, resID);
			countTemp++;
			commInfo[1]++;
		}

		if (star % 2 == 1) {
			id = "star_s_over_h";
			resID = AppUtil.getDrawableId(id);
			if (commInfo[0] < maxStar) {
				showStar(star_list1, commInfo[0], resID);
				commInfo[0]++;
			} else {
				if (commInfo[1] < maxStar) {
					showStar(star_list2, commInfo[1], resID);
					commInfo[1]++;
				}
			}
		}

	}

	/**
	 * Index i must be below the row's child count, or getChildAt returns null.
	 */
	private static void showStar(LinearLayout star_list, int i, int resID) {
		ImageView view = (ImageView) star_list.getChildAt(i);
		view.setBackgroundResource(resID);
	}

	/**
	 * Capped at 16 half stars.
	 */
	public static int getTargetStars() {
		int lastStar = SensorDAO.getInstance().getTargetStar(System.currentTimeMillis());
		if (lastStar > MAX_HALF_STAR) {
			lastStar = MAX_HALF_STAR;
		}
		return lastStar;
	}

	public static final String PLUGIN_STAR_LOCK = "PLUGIN_STAR_LOCK";
}
