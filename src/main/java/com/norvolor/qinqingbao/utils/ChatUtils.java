/*
 * Forwards one image to every person in a list as a picture message. It fills a single MessageItem
 * from the image and the sender's login info. Then, for each recipient, it sets the receiver
 * fields, stores the item in the local chat database, takes the row id it gets back as the message
 * id, serializes the item to JSON and sends it through XMMPPService. Because the same item is
 * reused, each recipient's fields overwrite the previous ones before the next store and send.
 */
package com.norvolor.qinqingbao.utils;

import com.alibaba.fastjson.JSON;
import com.norvolor.qinqingbao.bean.LoginInfo;
import com.norvolor.qinqingbao.bean.MessageItem;
import com.norvolor.qinqingbao.bean.Person;
import com.norvolor.qinqingbao.bean.ShowImage;
import com.norvolor.qinqingbao.service.XMMPPService;
import com.norvolor.qinqingbao.smack.SmackImpl;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ChatUtils {
    /**
     * An empty personList stores and sends nothing.
     */
    public static void ChatContentForward(List<Person> personList, ShowImage image, LoginInfo loginInfo) {
        MessageItem item = new MessageItem();
        // The text is empty because the content is the attached picture, marked with hasAttach "T"
        // and attachType "P".
        item.setTextContent("");
        item.setHasAttach("T");
        item.setVoiceLength("");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置时间格式
        item.setSendTime(formatter.format(new Date()));
        item.setSender(String.valueOf(loginInfo.getId()));
        item.setAttachType("P");
        item.setFilePath(image.getPhotoPath());
        item.setFileUrl(image.getPhotoUrl());
        item.setUploadProgress("0");
        Calendar CD = Calendar.getInstance();
        // addTime is the current time in milliseconds since the epoch, stored as text.
        item.setAddTime(String.valueOf(CD.getTimeInMillis()));
        item.setSendName(loginInfo.getNickName());
        item.setSenderPhone(loginInfo.getPhone());
        item.setDirection(String.valueOf(1));
        item.setSendAddress("");
        item.setImageHeight(image.getImageHeight());
        item.setImageWidth(image.getImageWidth());
        item.setUploadProgress("100");
        // Each recipient's group, receiver and family fields are set before storing, so every row
        // and JSON payload carries that recipient's values.
        for (Person p : personList) {
            item.setGroupId(String.valueOf(p.getGroupId()));
            item.setReceiveId(String.valueOf(p.getId()));
            item.setReceivePhone(p.getPhone());
            item.setIsGroup(p.getGroupType());
            item.setSenderPhoto(loginInfo.getPhoto());
            // Compares ignoring case with "F"; a null group type throws NullPointerException here.
            if(p.getGroupType().toUpperCase().equals("F")){
                item.setFamilyId(String.valueOf(p.getId()));
                item.setFamilyName(p.getName());
                item.setFamilyPhoto(p.getPhoto());
            } else {
                // The family fields are reset to null so values from an earlier "F" recipient do
                // not carry over into this message.
                item.setFamilyId(null);
                item.setFamilyName(null);
                item.setFamilyPhoto(null);
            }
            //向本地数据库插入数据
            long id = SmackImpl.addChatMessageToDB(item, 0);
            //将id传给服务器，使两个的id保持一致
            item.setId(String.valueOf(id));
            //将Messageitem转换为JSON
            String json_str = JSON.toJSONString(item);
            //发送消息
            XMMPPService.sendMessage(String.valueOf(p.getId()), p.getPhone(), json_str.toString(), p.getGroupType());
        }

    }
}
