/*
 * Start screen of the team challenge. The begin button replaces the friend_team_content container
 * with TeamStep2Fragment, and the rule text opens the rules screen. The event area opens
 * EventForm, or is hidden when TeamMainActivity.isShowActive is false. Views are looked up in
 * onActivityCreated, after onCreateView has stored the inflated root.
 */
package com.talledex.zjjk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talledex.zjjk.db.ActionCodeDAO;
import com.talledex.zjjk.sunshine.EventForm;
import com.talledex.zjjk.sunshine.GameRuleForm;
import com.talledex.zjjk.sunshine.R;
import com.talledex.zjjk.sunshine.TeamMainActivity;
import com.talledex.zjjk.utils.ThreadPool;

public class TeamStep1Fragment extends Fragment {
	private View view;
	private Button beginBtn;
	private TextView ruleText;
	private RelativeLayout activeLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.team_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		beginBtn = (Button) view.findViewById(R.id.begin_btn);
		ruleText = (TextView) view.findViewById(R.id.rule_text);
		activeLayout = (RelativeLayout) view.findViewById(R.id.activeLayout);
		if (!TeamMainActivity.isShowActive) {
			activeLayout.setVisibility(View.INVISIBLE);
		}
		beginBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Fragment step2Fragment = Fragment.instantiate(getActivity(), TeamStep2Fragment.class.getName());
				// The back stack entry lets Back return to this screen from step 2.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.friend_team_content, step2Fragment, "teamFragment").addToBackStack(null).commit();
				// Action codes are saved on the shared thread pool, so the click does not wait for
				// the write.
				ThreadPool.getDefaultThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						ActionCodeDAO.getinstance().saveActionCode("开始挑战");
					}
				});
			}
		});
		ruleText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), GameRuleForm.class));
				ThreadPool.getDefaultThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						ActionCodeDAO.getinstance().saveActionCode("搭伴儿-规则");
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
