/*
 * Hosts movable text labels drawn over an image. addTextTag inflates a left- or right-facing label
 * layout, starts its animated icon, places it through setPosition and records it in a static list
 * shared by every instance. Each label's touch listener decides on ACTION_UP between a drag, a tap
 * and a long press using isFling and longPassTimestamp. A drag moves the label through
 * setPosition, a press held at least LONGPASSTIME ms opens a delete confirmation, and a tap
 * replaces the label with a copy facing the other way. textViewTemp, set on every ACTION_DOWN,
 * tells deleteTagfromListUtil which label to remove.
 */
package com.norvolor.qinqingbao.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvolor.qinqingbao.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于监听图片触摸的事件类
 */
@SuppressLint("ResourceAsColor")
public class TagImageView extends RelativeLayout{

    protected static final String TAG = "TagImageView";
    private Context context;
    private RelativeLayout layout;
    /**
     * Set only by setPassParameters; each dialog is 80% of this width wide, so a dialog opened
     * before that call gets width 0.
     */
    private int screenWidth = 0;
    /**
     * Set true by clickHandler on message 0; the counting thread started by keyUpDownListener
     * loops while it stays true.
     */
    private boolean keyUpDown = false;			// 键是否按下 和 抬起
    /**
     * Incremented by keyUpDownListener's thread once every LONGPASSTIME ms and printed in the
     * touch handler's log lines.
     */
    private int timer = 0;						//用于存放按下持续时间的变量
    /**
     * In milliseconds: compared with the press duration on ACTION_UP and used as the counting
     * thread's sleep.
     */
    public static final int LONGPASSTIME = 300;	//超过这个时间就为长按操作
    /**
     * Its tag holds the touched label's index string, which deleteTagfromListUtil matches; its
     * text fills the dialog message and the flipped copy.
     */
    private TextView textViewTemp;				//用于临时存放TextView对象
    private Activity activity;

    private int width_temp = 0;					//上次点击标签的x坐标位置
    private int height_temp = 0;				//上次点击标签的y坐标位置

    private boolean isFling = false;			//用于判断当前触摸行为是否是拖动
    private long longPassTimestamp = -1L;		//用于计算onClick 和  onLongClick 的临界时间戳
    /**
     * -1 means no move has been seen since the last ACTION_UP, so the first move copies the
     * current position and yields a delta of 0.
     */
    private float lastXMove = -1;				//用于暂时存放滑动时的X坐标值
    private float lastYMove = -1;				//用于暂时存放滑动时的Y坐标值
    private float movedDistanceX;				//用于存放X方向上移动差  大于0 表示向右移动 小于0表示向左移动
    private float movedDistanceY;				//用于存放Y方向上移动差  大于0 表示向下移动 小于0表示向上移动
    /**
     * Read from getWidth right after inflation, before the icon has been laid out, so it holds 0
     * at that point.
     */
    private int imageView_wdith;
    /**
     * Holds the icon animation of the label added most recently; each addTextTag call replaces it.
     */
    private AnimationDrawable animationDrawable_image_showdown;		//标签前端图标的动画

    /**
     * Each constructor keeps the context, which addTextTag later uses for inflation and for
     * building dialogs.
     */
    public TagImageView(Context context) {
        super(context);
        this.context = context;
    }

    public TagImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * Static, so all TagImageView instances share it; created by the first addTextTag and indexed
     * by the string tags set on each label's text and icon.
     */
    private static List<View> tagViewList;


    /**
     * 为图片设置图片标签
     * @param content 输入的标签内容
     * @param x  x坐标
     * @param y  y坐标
     * @param direction			标签方向  L 或 R
     */
    public void addTextTag(String content, int x, int y, String direction,final String labelType) {
        // Records the requested position; a later ACTION_UP overwrites both values with the raw
        // touch point.
        width_temp = x;
        height_temp = y;

        if(tagViewList ==null){
            tagViewList = new ArrayList<View>();
        }
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = null;
        // Only "L" and "R" are inflated: "L" uses the tag layout and "R" uses tag_another.
        if(direction.equals("L"))
            view = mInflater.inflate(R.layout.tag, null);
        else if(direction.equals("R"))
            view = mInflater.inflate(R.layout.tag_another,null);
        // The tag_layout container, not the inflated root, is the view added here, given the
        // listeners and stored in the list.
        layout = (RelativeLayout) view.findViewById(R.id.tag_layout);

        final TextView text = (TextView) view.findViewById(R.id.tv_tag_msg);
        text.setText(content);

        final ImageView iv_tag_front = (ImageView) view.findViewById(R.id.iv_tag_front);
        // labelType "1", "2" or "3" picks one of three animation drawables; any other value keeps
        // the icon drawable the layout itself declares.
        if("1".equals(labelType)){
            iv_tag_front.setImageResource(R.anim.animation_tag_front0);
        }else if("2".equals(labelType)){
            iv_tag_front.setImageResource(R.anim.animation_tag_front);
        }else if("3".equals(labelType)){
            iv_tag_front.setImageResource(R.anim.animation_tag_front1);
        }
        animationDrawable_image_showdown = (AnimationDrawable) iv_tag_front.getDrawable();
        animationDrawable_image_showdown.start();
        imageView_wdith = iv_tag_front.getWidth();
        addView(layout);

        // A fresh view's left and top are 0, so setPosition treats x and y as absolute offsets and
        // clamps them into this view. The tag written next replaces the one setPosition stores,
        // using the unclamped x and y.
        setPosition(layout, x, y, direction);
        // Tag format is "x,y,width,direction"; the tap branch in onTouch splits on commas and
        // reads x, y and direction (the width is 0 until layout, so it takes the laid-out one),
        // and setPosition rewrites it after every move.
        layout.setTag(x+","+y+","+layout.getWidth()+","+direction);	//设置标签坐标点
        tagViewList.add(layout);

        //这里为TextView 和 ImageView 两view 设置tag，用于删除标签时 的list匹配操作
        for(int i=0;i<tagViewList.size();i++){
            // Renumbers every stored label on each add. Example: labels tagged 0, 1, 2; tapping
            // label 1 appends its flipped copy, retags 0 to 3, then deletes the entry tagged "1".
            RelativeLayout rl = (RelativeLayout) tagViewList.get(i);

            TextView tv_tag = (TextView)rl.findViewById(R.id.tv_tag_msg);
            tv_tag.setTag(i+"");

            ImageView iv_tag = (ImageView)rl.findViewById(R.id.iv_tag_front);
            iv_tag.setTag(i+"");
        }


        //设置标签长按操作监听
        layout.setOnLongClickListener(new OnLongClickListener() {
            // Shows the same delete confirmation as the long-press branch of ACTION_UP; returning
            // false reports the long click as not consumed.
            public boolean onLongClick(View v) {
                final AlertDialog dlg = new AlertDialog.Builder(context).create();
                dlg.show();
                Window window = dlg.getWindow();
                window.setGravity(Gravity.CENTER);
                // Width is 80% of the width given to setPassParameters; for example, 1080 gives
                // 864 px.
                window.setLayout((int)(screenWidth*0.8), LayoutParams.WRAP_CONTENT);
                window.setContentView(R.layout.setting_add_tags_dialg);

                final TextView add_tag_dialg_title = (TextView) dlg.findViewById(R.id.add_tag_dialg_title);
                final EditText add_tag_dialg_content = (EditText) dlg.findViewById(R.id.add_tag_dialg_content);
                final TextView add_tag_dialg_no = (TextView) dlg.findViewById(R.id.add_tag_dialg_no);
                final TextView add_tag_dialg_ok = (TextView) dlg.findViewById(R.id.add_tag_dialg_ok);

                add_tag_dialg_title.setText("标签删除确认");
                add_tag_dialg_content.setTextColor(R.color.photo_green);
                // The message names the label text stored in textViewTemp by the latest
                // ACTION_DOWN.
                add_tag_dialg_content.setText("您确定要删除“"+textViewTemp.getText().toString()+"”这个标签吗？");
                add_tag_dialg_no.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        dlg.dismiss();
                    }
                });

                add_tag_dialg_ok.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Log.i(TAG, textViewTemp.getText().toString()+"~~~~~~~~~~~~~~~"+textViewTemp.getTag());
                        // Confirming removes the stored label whose index string equals
                        // textViewTemp's tag.
                        deleteTagfromListUtil();
                        dlg.dismiss();
                        Log.i(TAG, "TAG: Sum = " + tagViewList.size()+" ~~~~~~~~~~~~~~~");
                    }
                });
                return false;
            }
        });

        //设置标签拖动与点击事件监听
        layout.setOnTouchListener(new OnTouchListener() {
            // Raw screen coordinates of the previous event. They are kept per label listener so
            // each move applies only the change since the last event.
            int startx = 0;
            int starty = 0;
            public boolean onTouch(View v, MotionEvent event) {
                int value=event.getActionMasked();
                int id = v.getId();
                // Only the tag_layout container is handled; touches reported for any other view id
                // are returned unconsumed.
                if(id!=R.id.tag_layout){
                    return false;
                }
                switch (value) {
                    case MotionEvent.ACTION_DOWN:    //按下    // 在按下时获取起点坐标
                        Log.d(TAG, " ACTION_DOWN ");
                        textViewTemp = text;	//将当前被点击的标签储存 用于删除标签
                        startx = (int) event.getRawX();
                        starty = (int) event.getRawY();
                        isFling = false;
                        // Start time of the press; it stays set unless a move with a nonzero raw
                        // change clears it.
                        longPassTimestamp = System.currentTimeMillis();
                        // Consuming DOWN is what makes this listener receive the MOVE and UP
                        // events of the same gesture.
                        return true;
                    case MotionEvent.ACTION_MOVE:    //拖动   // 在拖动时获取拖动后的点，并计算坐标差值，并设置view的偏移量
                        Log.d(TAG, " timer: " + timer);
                        int x = (int) event.getRawX();		//当前触发坐标
                        int y = (int) event.getRawY(); 		//当前触发坐标
                        // Raw deltas since the previous event. For example, RawX going from 500 to
                        // 512 gives dx 12, which setPosition adds to the view's left.
                        int dx = x - startx;				//与上次坐标差
                        int dy = y - starty;
                        Log.d(TAG, " RawX="+x+"   RawY="+y +"         x="+event.getX()+"   y="+event.getY());
                        setPosition(v, dx, dy,direction);	//并将移动到的坐标赋值到这个Tag的tag对象中(图片Tag)
                        // Re-reading the start point after each move keeps the deltas incremental
                        // rather than measured from the press.
                        startx = (int) event.getRawX();
                        starty = (int) event.getRawY();

                        //拖动记录
                        float xMove = event.getX();
                        float yMove = event.getY();
                        if (lastXMove == -1 && lastYMove == -1) {
                            lastXMove = xMove;
                            lastYMove = yMove;
                        }

                        // View-local deltas, which are only logged. They stay small while the
                        // label follows the finger.
                        movedDistanceX = xMove - lastXMove;
                        movedDistanceY = yMove - lastYMove;
                        lastXMove = xMove;
                        lastYMove = yMove;
                        Log.d(TAG,"ACTION_MOVE 拖动 == 1  movedDistanceX: "+movedDistanceX+" movedDistanceY : "+movedDistanceY);

                        isFling = true;

                        // A move event with zero raw change in both axes (dx, dy: the view follows
                        // the finger, so getX barely changes) does not start a drag nor end one
                        // already under way; any real change clears longPassTimestamp, so the UP
                        // that follows is never a click or long press.
                        if(dx == 0 && dy == 0){
                            isFling = longPassTimestamp == -1;
                        }else{
                            longPassTimestamp = -1;	//用于与  单独的onClick 和 onLongClick区分开来
                        }

                        return true;

                    case MotionEvent.ACTION_UP:               //抬起
                        System.out.println("ACTION_UP:  "+isFling);
                        width_temp = (int) event.getRawX();	//当前Tag触发坐标
                        height_temp = (int) event.getRawY();//当前Tag触发坐标
                        // Resetting both to -1 makes the next gesture's first move start from a
                        // zero delta.
                        lastXMove = -1;							// reset
                        lastYMove = -1;							// reset

                        if(!isFling){
                            //如果不是拖动  也就是说是onClick 或 onLongClick
                            long nowTime = System.currentTimeMillis();
                            // Long press needs an untouched timestamp and at least 300 ms. For
                            // example, down at t and up at t+450 shows the dialog, while up at
                            // t+200 flips the label.
                            if(longPassTimestamp != -1 && (nowTime - longPassTimestamp) >= LONGPASSTIME){	//是onLongClick
                                Log.d(TAG, "ACTION_UP  ---    onLongClick   timer="+timer);


                                // Same confirmation dialog as the long-click listener, sized and
                                // filled the same way.
                                final AlertDialog dlg = new AlertDialog.Builder(context).create();
                                dlg.show();
                                Window window = dlg.getWindow();
                                window.setGravity(Gravity.CENTER);	// 此处可以设置dialog显示的位置
                                window.setLayout((int)(screenWidth*0.8), LayoutParams.WRAP_CONTENT);	//设置dialog大小
                                window.setContentView(R.layout.setting_add_tags_dialg);	//设置dialog布局

                                final TextView add_tag_dialg_title = (TextView) dlg.findViewById(R.id.add_tag_dialg_title);
                                final EditText add_tag_dialg_content = (EditText) dlg.findViewById(R.id.add_tag_dialg_content);
                                final TextView add_tag_dialg_no = (TextView) dlg.findViewById(R.id.add_tag_dialg_no);
                                final TextView add_tag_dialg_ok = (TextView) dlg.findViewById(R.id.add_tag_dialg_ok);

                                add_tag_dialg_title.setText("标签删除确认");
                                add_tag_dialg_content.setTextColor(R.color.photo_green);
                                add_tag_dialg_content.setText("您确定要删除“"+textViewTemp.getText().toString()+"”这个标签吗？");
                                add_tag_dialg_no.setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                        dlg.dismiss();
                                    }
                                });

                                add_tag_dialg_ok.setOnClickListener(new OnClickListener() {
                                    public void onClick(View v) {
                                        Log.i(TAG, textViewTemp.getText().toString()+"~~~~~~~~~~~~~~~"+textViewTemp.getTag());
                                        deleteTagfromListUtil();
                                        dlg.dismiss();
                                        Log.i(TAG, "TAG: Sum = " + tagViewList.size()+" ~~~~~~~~~~~~~~~");
                                    }
                                });
                            }else{
                                Log.d(TAG, "ACTION_UP  ---    onClick");
                                //得到Tag该处的方向  以及  距离屏幕边缘的距离
                                String position = v.getTag().toString();	//返回 标签新的坐标点和方向 ：1,1019,98,L
                                String[] list = position.split(",");
                                int position_x = Integer.parseInt(list[0]);
                                int position_y = Integer.parseInt(list[1]);
                                // The tag's position fields come from setPosition or addTextTag,
                                // while the width is read from the view as it is laid out now.
                                int layout_width = v.getWidth();	// laid-out width: the stored one is 0 until the tag is moved
                                String layout_direction = list[3];
                                Log.d(TAG, "position_x = "+position_x+"   position_y = "+position_y+"   layout_width="+layout_width+"   layout_direction="+layout_direction);

                                if(layout_direction.equals("L")){//如果上次方向为向左  则翻转为向右
                                    // Flip from L to R shifts the copy left by the label width
                                    // minus 75. For example, left 400 and width 200 gives x 275.
                                    addTextTag(""+textViewTemp.getText(), position_x-layout_width+75, position_y, "R",labelType);
                                }else if(layout_direction.equals("R")){	//如果上次方向为向右  则翻转为向左
                                    // Flip from R to L shifts the copy right by the same amount.
                                    // For example, left 400 and width 200 gives x 525.
                                    addTextTag(""+textViewTemp.getText(), position_x+layout_width-75, position_y, "L",labelType);
                                }

                                // Runs after the add, so the old label keeps its index in the
                                // renumbered list and is the entry matching textViewTemp's tag.
                                deleteTagfromListUtil();
                            }

                        }
                        // UP is consumed whether it ended a drag, a tap or a long press.
                        return true;
                }
                return false;
            }

        });



    }

    /**
     * 删除标签操作
     */
    private void deleteTagfromListUtil(){
        // Removes only the first entry whose text and icon both carry textViewTemp's index, and
        // takes that entry's layout out of this view.
        for(int j=0;j<tagViewList.size();j++){
            // Every stored entry is a tag_layout container, hence the RelativeLayout cast.
            RelativeLayout t_layout = (RelativeLayout) tagViewList.get(j);

            if(t_layout!=null){	//防止  t_layout == null的情况
                TextView t_tv = (TextView)t_layout.findViewById(R.id.tv_tag_msg);
                ImageView iv_tag_front = (ImageView)t_layout.findViewById(R.id.iv_tag_front);

                if(t_tv!=null && t_tv.getTag().equals(textViewTemp.getTag())){
                    if(iv_tag_front!=null && iv_tag_front.getTag().equals(textViewTemp.getTag())){
                        // The text and icon are detached from the container before the container
                        // is taken out of this view.
                        t_layout.removeView(t_tv);
                        t_layout.removeView(iv_tag_front);
                        removeView(t_layout);
                        // Removes by index, then stops at once, because the entries after j shift
                        // down by one.
                        tagViewList.remove(j);	//删除List中的该标签
                        break;
                    }
                }
            }

        }
    }

    /**
     * 当触发移动事件后重新设置标签位置
     * @param v
     * @param dx
     * @param dy
     * @param direction
     */
    private void setPosition(View v, int dx, int dy, String direction){
        // This view's current laid-out size; before layout both values are 0.
        int parentWidth = this.getWidth();
        int parentHeight = this.getHeight();

        // 如果超出父布局范围，限制在父布局内
        int l = v.getLeft() + dx;
        int t = v.getTop() + dy;

        // Clamping example: in a parent 1080 wide, a label 300 wide at l 900 ends at 1200 ≥ 1080,
        // so l becomes 780. A negative l becomes 0.
        if(l<0){
            l=0;
        }else if(l+v.getWidth()>=parentWidth){
            l = parentWidth-v.getWidth();
        }

        // The same clamping applies vertically, using the parent's height and the label's height.
        if(t<0){
            t=0;
        }else if(t+v.getHeight()>=parentHeight){
            t = parentHeight-v.getHeight();
        }

        int r = l+v.getWidth();
        int b = t+v.getHeight();

        // 通知view重绘，并进行再次布局
        v.layout(l, t, r, b);
        // Stored as left, top, width, direction; the tap branch of the touch handler reads the
        // left, top and direction back.
        v.setTag(l+","+t+","+v.getWidth()+","+direction);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)v.getLayoutParams();
        params.leftMargin = l;
        params.topMargin = t;
        v.setLayoutParams(params);
    }

    /**
     * 赋值一些需要用到的参数 例如屏幕宽度
     * @param mobileScreenWidth
     * @param activity
     */
    public void setPassParameters(int mobileScreenWidth, Activity activity){
        // Stores the screen width for dialog sizing and keeps the activity reference.
        this.screenWidth = mobileScreenWidth;
        this.activity = activity;
    }

    /**
     * 计算 键 按下 后 抬起 中间所经过的时间
     * @return
     */
    private int keyUpDownListener(){
        // Starts a thread that adds 1 to timer every LONGPASSTIME ms while keyUpDown is true. The
        // method returns timer's value at the moment the thread starts, for example 0 on a first
        // call.
        new Thread(){
            public void run() {
                while(keyUpDown){//条件不成立时，停止keyUpDown的线程
                    try {
                        sleep(TagImageView.LONGPASSTIME);
                        timer++;

                    } catch (InterruptedException e) {
                        // An interrupt is only printed; the loop goes on while keyUpDown holds.
                        e.printStackTrace();
                    }
                }
            }
        }.start();
        return timer;
    }

    /**
     * 收到消息0时标记按下并开始计时
     */
    private Handler clickHandler = new Handler(){
        // Runs on the Looper of the thread that constructed this view. Message 0 sets keyUpDown
        // and starts the counting thread; other what values do nothing.
        public void handleMessage(android.os.Message msg) {
            switch(msg.what){
                case 0:		//keyUpDown
                    keyUpDown = true;
                    keyUpDownListener();
                    break;

            }
        };
    };
}
