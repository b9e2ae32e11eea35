/*
 * Styles a rank display in one static call: the avatar border colour, a medal mark, a title
 * background and the rank label. Ranks 1 to 3 each get their own border colour and images, with a
 * transparent label background. Rank 0 shows "-" with the marks hidden. Every other value,
 * including negatives, is styled like 0 but prints the formatted rank. Each branch sets the
 * visibility of both image views, so reused views never keep an earlier rank's marks.
 */
package com.zennono.hula.ranking;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennono.hula.core.ui.widgets.ximage.RoundedImageView;
import com.zennono.hula.core.utils.StringUtils;

public class RankingViews {
	
	public static void setRanking2(RoundedImageView headView, ImageView markView, ImageView topView, TextView textView, int ranking) {
		switch (ranking) {
		// Same styling as the default branch, except that the label is a dash instead of a number.
		case 0:
			headView.setBorderColorId(R.color.colorOtherHead);
			markView.setVisibility(View.GONE);
			topView.setVisibility(View.GONE);
			textView.setBackgroundResource(R.drawable.ranking_top_background);
			textView.setText("-");
			break;
		case 1:
			headView.setBorderColorId(R.color.colorFirstHead);
			markView.setVisibility(View.VISIBLE);
			markView.setImageResource(R.drawable.gift_ranking_first_mark);
			topView.setVisibility(View.VISIBLE);
			topView.setImageResource(R.drawable.ranking_title_background);
			textView.setBackgroundResource(R.color.transparent);
			textView.setText(StringUtils.format(R.string.ranking_index, ranking));
			break;
		case 2:
			headView.setBorderColorId(R.color.colorSecondHead);
			markView.setVisibility(View.VISIBLE);
			markView.setImageResource(R.drawable.gift_ranking_second_mark);
			topView.setVisibility(View.VISIBLE);
			topView.setImageResource(R.drawable.ranking_title_background2);
			textView.setBackgroundResource(R.color.transparent);
			textView.setText(StringUtils.format(R.string.ranking_index, ranking));
			break;
		case 3:
			headView.setBorderColorId(R.color.colorThirdHead);
			markView.setVisibility(View.VISIBLE);
			markView.setImageResource(R.drawable.gift_ranking_third_mark);
			topView.setVisibility(View.VISIBLE);
			topView.setImageResource(R.drawable.ranking_title_background3);
			textView.setBackgroundResource(R.color.transparent);
			textView.setText(StringUtils.format(R.string.ranking_index, ranking));
			break;
		// Reached for ranks above 3 and for negative ranks; the number is formatted through
		// R.string.ranking_index.
		default:
			headView.setBorderColorId(R.color.colorOtherHead);
			markView.setVisibility(View.GONE);
			topView.setVisibility(View.GONE);
			textView.setBackgroundResource(R.drawable.ranking_top_background);
			textView.setText(StringUtils.format(R.string.ranking_index, ranking));
			break;
		}
	}

}
