/*
 * Shows the result of a finished match passed in the arguments under matchVo. Status 5 shows
 * failure, status 4 shows success with points by match type, and the button starts a new challenge
 * by swapping in TeamStep2Fragment. Without match data the fragment pops the back stack in
 * onCreateView and skips all setup in onActivityCreated.
 */
package com.talledex.zjjk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talledex.zjjk.cmd.impl.Cmd13;
import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.sunshine.EventForm;
import com.talledex.zjjk.sunshine.R;
import com.talledex.zjjk.sunshine.TeamMainActivity;
import com.talledex.zjjk.utils.ThreadPool;
import com.talledex.zjjk.vo.MatchGameVo;

public class ScoreMobileFragment extends Fragment {
	private View view;
	private Button score_mobile_begin_btn;
	private TextView score_mobile_text, score_mobile_text2, score_mobile_text3;
	private ImageView score_mobile_image;
	private RelativeLayout activeLayout;
	private MatchGameVo matchVo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.scoremobilefragment, container, false);
		// getArguments() must be non-null, so the fragment has to be created with an arguments
		// bundle.
		matchVo = (MatchGameVo) getArguments().getSerializable("matchVo");
		if (matchVo == null) {
			// 没有比赛数据就退出
			getActivity().getSupportFragmentManager().popBackStack();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 没有比赛数据时什么也不显示
		if (matchVo == null) {
			return;
		}
		initViews();
		setEvent();
		showSuccOrLose();
		// INVISIBLE hides the event entry but keeps its space in the layout.
		if (!TeamMainActivity.isShowActive) {
			activeLayout.setVisibility(View.INVISIBLE);
		}
	}

	private void initViews() {
		score_mobile_image = (ImageView) view.findViewById(R.id.score_mobile_image);
		score_mobile_text = (TextView) view.findViewById(R.id.score_mobile_text);
		score_mobile_text2 = (TextView) view.findViewById(R.id.score_mobile_text2);
		score_mobile_text3 = (TextView) view.findViewById(R.id.score_mobile_text3);
		score_mobile_begin_btn = (Button) view.findViewById(R.id.score_mobile_begin_btn);
		activeLayout = (RelativeLayout) view.findViewById(R.id.activeLayout);
	}

	/**
	 * Any status other than 4 or 5 leaves the image and texts as laid out in the XML.
	 */
	private void showSuccOrLose() {

		// 获取成功还是失败
		if (matchVo.matchGameStatus == 5) {
			// 失败
			score_mobile_image.setImageResource(R.drawable.score_mobile_failure);
			score_mobile_text.setText("挑战失败");
			score_mobile_text2.setVisibility(View.INVISIBLE);
			score_mobile_text3.setText("再次挑战运动目标,赢得积分!");
			score_mobile_begin_btn.setText("再次挑战");
		} else if (matchVo.matchGameStatus == 4) {
			// Starts the upload without waiting on its Future, so the success screen shows before
			// the upload finishes.
			Cmd13.execute(null);
			score_mobile_image.setImageResource(R.drawable.score_mobile_ok);
			score_mobile_text.setText("挑战成功");
			// 显示获得的积分
			score_mobile_text2.setVisibility(View.VISIBLE);
			// Types 1, 2 and 3 map to 10, 20 and 50 points; any other type leaves text2 visible
			// with its layout text.
			switch (matchVo.matchGameType) {
			case 1:
				score_mobile_text2.setText("获得10积分");
				break;
			case 2:
				score_mobile_text2.setText("获得20积分");
				break;
			case 3:
				score_mobile_text2.setText("获得50积分");
				break;
			default:
				break;
			}
			score_mobile_text3.setText("继续挑战,赢得更多奖品!");
			score_mobile_begin_btn.setText("继续挑战");
		}
	}

	private void setEvent() {
		score_mobile_begin_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Fragment step2Fragment = Fragment.instantiate(getActivity(), TeamStep2Fragment.class.getName());
				// Added to the back stack, so Back returns to this result screen; the tag
				// teamFragment matches the one TeamStep1Fragment uses.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.friend_team_content, step2Fragment, "teamFragment").addToBackStack(null).commit();
				ThreadPool.getDefaultThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						ActionCodeDAO.getinstance().saveActionCode("再次比赛");
					}
				});

			}
		});
		activeLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), EventForm.class));

			}
		});
	}
}
