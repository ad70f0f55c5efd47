/*
 * Chat adapter for consultation messages. The msg_type field is read as a number: 0 means a
 * received message and uses the "from" layout, 1 means a sent message and uses the "to" layout.
 * The ViewHolder records which of the two layouts a view was built with. getView builds a new view
 * when none is recycled, and builds a fresh one when a recycled view has the wrong layout. It then
 * fills in the formatted send time and the message text, and loads both avatars with the xUtils
 * image loader.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.app.App;
import com.obvatro.entity.Msg_info;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.xutils.x;

public class ConsultationAdapter extends BaseAdapter{
	/**
	 * These values match msg_type and are stored in ViewHolder.type to mark which layout was
	 * inflated.
	 */
	public static final int RECEIVE_MESSAGE = 0;
	public static final int SEND_MESSAGE = 1;
	private Context context;
	private List<Msg_info> msg_infos;
	
	public ConsultationAdapter(Context context,List<Msg_info> msg_infos) {
		super();
		this.context = context;
		this.msg_infos = msg_infos;
	}

	@Override
	public int getCount() {
		return msg_infos.size();
	}

	@Override
	public Msg_info getItem(int position) {
		return msg_infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// msg_type must be the text "0" or "1", because those are the only layouts this adapter
		// builds.
		int type = Integer.parseInt(msg_infos.get(position).getMsg_type());
		 if (convertView == null) {
	            ViewHolder holder = new ViewHolder();
	            switch (type) {
	                case RECEIVE_MESSAGE:
                        holder.type = RECEIVE_MESSAGE;
	                    convertView = View.inflate(context, R.layout.item_consultation_text_from, null);
	                    holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
	                    holder.tv_consultation_content = (TextView) convertView.findViewById(R.id.tv_consultation_content);
						holder.ivConsultationPatientPic= (ImageView) convertView.findViewById(R.id.iv_consultation_patientPic);
	                    break;
	                case SEND_MESSAGE:
                        holder.type = SEND_MESSAGE;
                        convertView = View.inflate(context, R.layout.item_consultation_text_to, null);
	                    holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
	                    holder.tv_consultation_content = (TextView) convertView.findViewById(R.id.tv_consultation_content);
						holder.ivConsultationDoctorPic= (ImageView) convertView.findViewById(R.id.iv_consultation_doctorPic);
	                    break;
	            }
	            convertView.setTag(holder);
	        }
		 // The adapter reports a single view type, so ListView may pass back a row built for the
		 // other direction. Comparing the stored type catches this and builds a new view. A view
		 // created just above always matches its type and is kept.
		 if(convertView != null) {
			 if(((ViewHolder)convertView.getTag()).type != type) {
		            ViewHolder holder = new ViewHolder();
					 switch (type) {
						 case RECEIVE_MESSAGE:
                             holder.type = RECEIVE_MESSAGE;
							 convertView = View.inflate(context, R.layout.item_consultation_text_from, null);
							 holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
							 holder.tv_consultation_content = (TextView) convertView.findViewById(R.id.tv_consultation_content);
							 holder.ivConsultationPatientPic= (ImageView) convertView.findViewById(R.id.iv_consultation_patientPic);
							 break;
						 case SEND_MESSAGE:
                             holder.type = SEND_MESSAGE;
                             convertView = View.inflate(context, R.layout.item_consultation_text_to, null);
							 holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
							 holder.tv_consultation_content = (TextView) convertView.findViewById(R.id.tv_consultation_content);
							 holder.ivConsultationDoctorPic= (ImageView) convertView.findViewById(R.id.iv_consultation_doctorPic);
							 break;
					 }
	                convertView.setTag(holder);
		 } 
		 }
		 ViewHolder holder = (ViewHolder) convertView.getTag();
		 Msg_info msg_info = msg_infos.get(position);
		 // msg_time is in seconds and is multiplied by 1000 to get milliseconds. For example, "60"
		 // becomes 60000. The result is formatted in the device's default time zone.
		 SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		 String time = format.format(new Date(Long.parseLong(msg_info.getMsg_time())*1000));
		 holder.tvSendTime.setText(time);
		 holder.tv_consultation_content.setText(msg_info.getMsg_content());
		 // Both avatars are bound on every row, but each holder set only the ImageView that exists
		 // in its own layout. The patient avatar comes from App.patient_info.
		 x.image().bind(holder.ivConsultationPatientPic, App.patient_info.getFace_img());
		 // The doctor's avatar URL is read from the "login" preferences on each bind, and is null
		 // when the face_img key is absent.
		 SharedPreferences pre = context.getSharedPreferences("login", Context.MODE_PRIVATE);
		 String faceImgurl = pre.getString("face_img", null);
		 x.image().bind(holder.ivConsultationDoctorPic, faceImgurl);
		 return convertView;
	}

	/**
	 * Caches a row's views along with the layout type they belong to. Only the avatar field that
	 * matches that type is assigned.
	 */
	class ViewHolder {
        /**
		 * 聊天信息来源标识(0：患者发给医生信息，1：医生发给患者信息)
         */
        int type;
        TextView tvSendTime;
		TextView tv_consultation_content;
		ImageView ivConsultationPatientPic;
		ImageView ivConsultationDoctorPic;
	}
}
