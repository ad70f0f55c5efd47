/*
 * Shows a list of consultation messages, each as a chat row using one of two layouts picked by the
 * message's numeric msg_type. Type 0 uses the "from" layout with the patient's picture, and type 1
 * uses the "to" layout with the doctor's picture. The holder records which layout it belongs to,
 * so a recycled row of the other type is replaced by a fresh inflation. Each row then gets a
 * "yyyy-MM-dd HH:mm" timestamp, the message text and the avatar images.
 */
package com.obtezo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatro.R;
import com.obtezo.app.App;
import com.obtezo.entity.Msg_info;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.x;

public class ConsultationAdapter extends BaseAdapter{
	private Context context;
	private List<Msg_info> msg_infos;
	public static final int RECEIVE_MESSAGE=0;
	/**
	 * Both constants match the numeric values of Msg_info.getMsg_type, so parsing the type yields
	 * one of them directly.
	 */
	public static final int SEND_MESSAGE=1;
	
	public ConsultationAdapter(Context context, List<Msg_info> msg_infos) {
		this.context = context;
		this.msg_infos = msg_infos;
	}

	@Override
	public int getCount() {
		return this.msg_infos.size();
	}

	@Override
	public Msg_info getItem(int position) {
		return this.msg_infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// msg_type must be decimal text; otherwise parseInt throws NumberFormatException before
		// any view is built.
		int type=Integer.parseInt(msg_infos.get(position).getMsg_type());
		ViewHolder holder=null;
		if (convertView == null) {
			holder=new ViewHolder();
			// Inflation and holder setup are repeated in the recycle branch below. Each case fills
			// only its own avatar field, leaving the other ImageView field null in that holder.
			switch (type) {
			case RECEIVE_MESSAGE://收到信息，也是病人发送信息
				
				holder.type=RECEIVE_MESSAGE;
				convertView=View.inflate(context, R.layout.item_consultation_text_from, null);
				holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				holder.tv_consultation_content=(TextView)convertView.findViewById(R.id.tv_consultation_content);
				holder.ivConsultationPatientPic=(ImageView)convertView.findViewById(R.id.iv_consultation_patientPic);
				break;
			case SEND_MESSAGE:
				holder.type=SEND_MESSAGE;
				convertView=View.inflate(context, R.layout.item_consultation_text_to, null);
				holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
				holder.tv_consultation_content=(TextView)convertView.findViewById(R.id.tv_consultation_content);
				holder.ivConsultationDoctorPic=(ImageView)convertView.findViewById(R.id.iv_consultation_doctorPic);
				break;

			default:
				break;
			}
			
			convertView.setTag(holder);
		}
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
			
			// A recycled row built for the other message type has the wrong layout, so it is
			// discarded and a new row of the right type is inflated; a matching row is reused as
			// is.
			if (holder.type!=type) {
				holder=new ViewHolder();
				switch (type) {
				case RECEIVE_MESSAGE://收到信息，也是病人发送信息
					
					holder.type=RECEIVE_MESSAGE;
					convertView=View.inflate(context, R.layout.item_consultation_text_from, null);
					holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
					holder.tv_consultation_content=(TextView)convertView.findViewById(R.id.tv_consultation_content);
					holder.ivConsultationPatientPic=(ImageView)convertView.findViewById(R.id.iv_consultation_patientPic);
					break;
				case SEND_MESSAGE:
					holder.type=SEND_MESSAGE;
					convertView=View.inflate(context, R.layout.item_consultation_text_to, null);
					holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
					holder.tv_consultation_content=(TextView)convertView.findViewById(R.id.tv_consultation_content);
					holder.ivConsultationDoctorPic=(ImageView)convertView.findViewById(R.id.iv_consultation_doctorPic);
					break;

				default:
					break;
				}
				convertView.setTag(holder);
			}
		}
		
		// After either branch the tag holds the holder whose layout matches this message's type.
		holder = (ViewHolder)convertView.getTag();
		Msg_info msg_info = msg_infos.get(position);
		
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Message time is seconds since the epoch, scaled to milliseconds below, e.g. 90 becomes
		// 90000.
		Long timeLong = Long.parseLong(msg_info.getMsg_time());
		
		Date curDate = new Date(timeLong * 1000);
		String date = simpleDateFormat.format(curDate);
		holder.tvSendTime.setText(date);
		
		holder.tv_consultation_content.setText(msg_info.getMsg_content());
		/**
		 * 设置头像
		 */
			x.image().bind(holder.ivConsultationPatientPic, App.patient_info.getFace_img());
			// The doctor's picture comes from the "login" preferences under "face_img", with null
			// when that key has never been written.
			SharedPreferences sp = context.getSharedPreferences(
					"login", Context.MODE_PRIVATE);
			String face_img = sp.getString("face_img", null);
			x.image().bind(holder.ivConsultationDoctorPic,
					face_img);			
		
		return convertView;
	}
	
	class ViewHolder {
		TextView tvSendTime;
		ImageView ivConsultationPatientPic;
		ImageView ivConsultationDoctorPic;
		TextView tv_consultation_content;
		/**
		 * Stores RECEIVE_MESSAGE or SEND_MESSAGE so getView can tell whether a recycled row's
		 * layout fits the current message.
		 */
		int type;
	}
}
