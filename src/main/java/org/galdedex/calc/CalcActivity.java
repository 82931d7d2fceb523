/*
 * Runs a calculator screen that works in bases 10, 16, 8 and 2, keeping typed input in two
 * strings: val, the operand being typed, and result, the expression so far. setResult renders
 * result + val into text_result. Operator keys move val into result and append a full-width
 * operator, and equals hands result to Calculator to get the value. Checking a radix button
 * evaluates the shown text in the old base, converts it to the new base and enables only the keys
 * valid there through setKeyColor. Memory keys keep a BigDecimal in dec_mstore, and swipes over
 * the ViewFlipper page the keypad.
 */
package org.galdedex.calc;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ralrorix.ad.PushAdsManager;
import com.waps.AppConnect;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.util.HashMap;

/**
 * All calculator state lives in fields that the anonymous listeners read and change directly, so
 * any listener can see the effects of another.
 */
public class CalcActivity extends Activity {
	
	/*按钮声明*/
	Button key_1,key_2,key_3,key_4,key_5;
	Button key_6,key_7,key_8,key_9,key_0;
	Button key_a,key_b,key_c,key_d,key_e,key_f;
	Button key_spot,key_dec,key_sign,key_clear,key_backspace,key_add,key_dev,key_mul;
	Button key_mc,key_mr,key_madd,key_mdec,key_ms;
	Button key_opstart,key_opstop,key_eql;
	Button key_int,key_mod,key_pe,key_exp,key_dms;
	Button key_sin,key_cos,key_tan,key_ln,key_log;
	Button key_and,key_or,key_not,key_xor,key_lsh;
	Button key_x2,key_x3,key_xy,key_x_,key_nn;//x2表示x平方，xy表示x的y次方，x_表示开x次方
	RadioButton radio_hex,radio_dec,radio_oct,radio_bin;//十六进制，十进制，八进制，二进制

	TextView disp_result,text_result;//显示和结果
	TextView m_Flag;//存储器有数值的标志
	
	/**
	 * The radix listeners read this before overwriting it, because the shown text must be parsed
	 * in the old base.
	 */
	int sys;//系统，8 10 16 2
	int val_number;
	/**
	 * bmStore gates memory recall (MR); bplaySound is read from preferences and gates every call
	 * to playSound.
	 */
	boolean bmStore,bplaySound;//是否有M_store
	/**
	 * Set after an operator or '(' so a second operator press is ignored and the first one wins;
	 * digits, point, sign, ')' and backspace clear it.
	 */
	boolean boperator_ed = false;//标志操作符是否已经输入
	/**
	 * Once set, every key except clear is ignored; only clear and a radix change reset it.
	 */
	boolean b_error = false;//标志操作是否有误
	/**
	 * The number, point and sign keys compare val's length against this before appending.
	 */
	int limitLen;//16进制最长16 10进制20 8进制21 2进制16
	SharedPreferencesHelper sph;
	
	int ncolor;
	
    SoundPool sp;//声明一个SoundPool
    /**
     * Maps the keys 1 and 2 to the sound ids returned by SoundPool.load in initSoundPool.
     */
    HashMap<Integer, Integer> map ;//声明一个map，用来存放声音的 
    
    /**
     * result stores operators as the full-width characters ＋ － × ÷ and may contain brackets; disp
     * is scratch text used while re-reading the display.
     */
    String val,disp,result = "";
    /**
     * Counts '(' not yet closed in result; ')' is refused while it is 0, and backspace decrements
     * it when it deletes a '('.
     */
    int left_normal_count = 0;//运算符左括号，优先级最高
    
	/**
	 * Memory is held as a decimal value whatever the current base and is converted with sys only
	 * when recalled.
	 */
	BigDecimal dec_mstore;
    
    /**
     * One shared evaluator; each use calls setExpression and then getResult(sys), so the two calls
     * must stay paired.
     */
    Calculator cal = new Calculator();
    
    /**
     * Only memory add and subtract use this; MathContext(20) rounds HALF_UP, e.g.
     * 12345678901234567890 + 0.5 becomes 12345678901234567891.
     */
    MathContext mc;//保持精度，最多保留20位，四舍五入
    
	ViewFlipper flipper;
	OnTouchListener flipperOnTouchListener;
	GestureDetector detector;
	
	/**
	 * Each of these listeners is shared by a group of keys and tells them apart by view id.
	 */
	OnClickListener numberClickListener,opClickListener,ops_t_ClickListener,mClickListener;
	
	/**
	 * These hold color resource ids rather than color values; setColor and setKeyColor resolve
	 * them.
	 */
	int currentColor_fg,currentColor_bg;
	PushAdsManager pushads;
	
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		
		Configuration config = getResources().getConfiguration();
		// Landscape and portrait use different layouts, and both must contain the view with id
		// flipper.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.main_s);
			flipper = (ViewFlipper) findViewById(R.id.flipper);
			flipper.setLongClickable(true);
		} else {
			// portrait
			setContentView(R.layout.main);
			flipper = (ViewFlipper) findViewById(R.id.flipper);
			flipper.setLongClickable(true);
			
			DisplayMetrics dm = new DisplayMetrics();  
			getWindowManager().getDefaultDisplay().getMetrics(dm);   
			Log.d("calc","heightPixels = "+dm.heightPixels);
			Log.d("calc","widthPixels = "+dm.widthPixels);
			
			// Bottom padding grows with the screen's aspect ratio: 1920x1080 gives 1.78, so 30dp,
			// which at density 3 is (int)(90.5) = 90 px; 800x480 gives 1.67, so 20dp; 960x640
			// gives exactly 1.5, so 10dp. Ratios below 1.5 get no padding. Adding 0.5f rounds to
			// the nearest pixel.
			if((float)dm.heightPixels/dm.widthPixels>1.7){
				Log.d("calc","setPadding: "+(int)(30.0f*dm.density+0.5f));
				flipper.setPadding(0, 0, 0, (int)(30.0f*dm.density+0.5f));//30dp
			}else if((float)dm.heightPixels/dm.widthPixels>1.6){
				Log.d("calc","setPadding: "+(int)(20.0f*dm.density+0.5f));
				flipper.setPadding(0, 0, 0, (int)(20.0f*dm.density+0.5f));//20dp
			}else if((float)dm.heightPixels/dm.widthPixels>=1.5){//960*640
				Log.d("calc","setPadding: "+(int)(10.0f*dm.density+0.5f));
				flipper.setPadding(0, 0, 0, (int)(10.0f*dm.density+0.5f));//10dp
			}else{
				Log.d("calc"," not setPadding "+(float)dm.heightPixels/dm.widthPixels);
			}
			
		}
		
		
		// The push-ad and offers singletons are set up here because onDestroy and the options menu
		// use them later.
		pushads = PushAdsManager.getInstance();
		AppConnect.getInstance(this);//初始化 AppConnect

		
		disp_result = (TextView) findViewById(R.id.display);
		text_result = (TextView) findViewById(R.id.result);
		m_Flag = (TextView) findViewById(R.id.m_flag);//M存储数值标志
		
		radio_hex = (RadioButton) findViewById(R.id.radiohex);//十六进制
		radio_dec = (RadioButton) findViewById(R.id.radiodec);//十进制
		radio_oct = (RadioButton) findViewById(R.id.radiooct);//八进制
		radio_bin = (RadioButton) findViewById(R.id.radiobin);//二进制
		

		/*获得按钮*/
		key_1 = (Button) findViewById(R.id.key1);
		key_2 = (Button) findViewById(R.id.key2);
		key_3 = (Button) findViewById(R.id.key3);
		key_4 = (Button) findViewById(R.id.key4);
		key_5 = (Button) findViewById(R.id.key5);
		key_6 = (Button) findViewById(R.id.key6);
		key_7 = (Button) findViewById(R.id.key7);
		key_8 = (Button) findViewById(R.id.key8);
		key_9 = (Button) findViewById(R.id.key9);
		key_0 = (Button) findViewById(R.id.key0);
		key_a = (Button) findViewById(R.id.keya);
		key_b = (Button) findViewById(R.id.keyb);
		key_c = (Button) findViewById(R.id.keyc);
		key_d = (Button) findViewById(R.id.keyd);
		key_e = (Button) findViewById(R.id.keye);
		key_f = (Button) findViewById(R.id.keyf);
		
		key_spot = (Button) findViewById(R.id.keyspot);//点
		key_sign = (Button) findViewById(R.id.keysign);//相反数
		
		key_clear = (Button) findViewById(R.id.keyclear);
		key_backspace = (Button) findViewById(R.id.keybackspace);
		
		
		/*记忆键*/
		key_mc = (Button) findViewById(R.id.keymc);
		key_ms = (Button) findViewById(R.id.keyms);
		key_mr = (Button) findViewById(R.id.keymr);
		key_madd = (Button) findViewById(R.id.keymadd);
		key_mdec = (Button) findViewById(R.id.keymdec);
		
		//括号
		key_opstart = (Button) findViewById(R.id.keyopstart);
		key_opstop = (Button) findViewById(R.id.keyopstop);
		
		/*加减乘除*/
		key_add = (Button) findViewById(R.id.keyinc);
		key_dec = (Button) findViewById(R.id.keydec);
		key_mul = (Button) findViewById(R.id.keymul);
		key_dev = (Button) findViewById(R.id.keydev);
		key_eql = (Button) findViewById(R.id.keyeql);
		
		
		/*运算*/
		key_sin = (Button) findViewById(R.id.keysin);
		key_cos = (Button) findViewById(R.id.keycos);
		key_tan = (Button) findViewById(R.id.keytan);
		key_ln = (Button) findViewById(R.id.keyln);
		key_log = (Button) findViewById(R.id.keylog);
		
		key_x2 = (Button) findViewById(R.id.keyx2);
		key_x3 = (Button) findViewById(R.id.keyx3);
		key_xy = (Button) findViewById(R.id.keyxy);
		key_x_ = (Button) findViewById(R.id.keyx_);
		key_nn = (Button) findViewById(R.id.keynn);//阶乘
		
		key_int=(Button) findViewById(R.id.keyint);//int
		key_mod=(Button) findViewById(R.id.keymod);//求余
		key_pe=(Button) findViewById(R.id.keype);//3.1415926
		key_dms=(Button) findViewById(R.id.keydms);
		key_exp=(Button) findViewById(R.id.keyexp);//e
	     
		 
		/*Bool运算符*/
		key_and = (Button) findViewById(R.id.keyand);
		key_or = (Button) findViewById(R.id.keyor);
		key_xor = (Button) findViewById(R.id.keyxor);
		key_not = (Button) findViewById(R.id.keynot);
		key_lsh = (Button) findViewById(R.id.keylsh);
  
		/*初始化音效*/
		initSoundPool();
		// The sound preference is read here and read again in onActivityResult after the settings
		// screen closes.
		bplaySound = MyPreferenceActivity.playSound(this);
		

		//保留20位有效数字，四舍五入
		mc = new MathContext(20);
		
		//取得颜色，得到颜色是0或1或2的int形数值，然后进行转换给当层当前所使用的颜色
		int ncolor = MyPreferenceActivity.getColor(this);
		// Preference index 0, 1 or 2 selects a foreground/background resource pair; the same
		// mapping is repeated in onActivityResult.
		if(ncolor==0){
			currentColor_fg=R.color.fg1;
			currentColor_bg=R.color.bg1;
		}else if(ncolor==1){
			currentColor_fg=R.color.fg2;
			currentColor_bg=R.color.bg2;
		}else if(ncolor==2){
			currentColor_fg=R.color.fg3;
			currentColor_bg=R.color.bg3;
		}
		
	 
		//RadioGroup 选择十六，十进制
		radio_dec.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){	
			        	setKeyColor(10);
			        	
						val = ""; disp = "";b_error = false; 
						left_normal_count = 0;
						
			        	BigDecimal dec_result;	
			        	
						disp = (String) text_result.getText();  
						disp = disp.replace("＝","");//去掉＝号
						
						disp = disp.replace(" ", "");//去掉空格
			
						try{
						cal.setExpression(disp);
						// sys still holds the previous base here, so both evaluation and parsing
						// use it; assigning sys earlier would misread the shown digits.
						disp = cal.getResult(sys);//获得上一次的结果，注意是上一次的结果
						
        					dec_result = Calculator.StringToBigDecimal(disp, sys);	    				        					
        					// The new base and length limit are set only after the value has been
        					// parsed in the old one.
        					sys = 10; 
							limitLen = 20; 
        					result = Calculator.BigDecimalToString(dec_result,sys);
        					setResult();
        					// A nonzero converted value stays in result, so digits typed next are
        					// appended after it; a zero is dropped so that typing replaces it.
        					if(result.equals("0")){
        						result="";//如果结果为零，则val为空，如果不为零，则在后面进行追加
        					}
			        	}catch(Exception e){
			        		    sys=10; 
			 					limitLen = 20;
			        			dec_result = BigDecimal.ZERO;
			        			result = dec_result.toString();
			        			setResult();
			        			result="";        			
			        	}
        				        			        	
				}
			}

		});
		// Follows the same sequence as the decimal listener, targeting base 16 with a 16-character
		// limit; its fallback writes 0 straight to the display.
		radio_hex.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
			        	setKeyColor(16);		        							
			        	val = ""; disp = "" ; result ="" ;b_error = false;  
			        	left_normal_count = 0;
			        	
			        	BigDecimal dec_result;	
			        	
						disp = (String) text_result.getText();  
						disp = disp.replace("＝","");//去掉＝号
						
						disp = disp.replace(" ", "");//去掉空格
			
						try{
						cal.setExpression(disp);
						disp = cal.getResult(sys);
			        		        	
	    					dec_result = Calculator.StringToBigDecimal(disp, sys);
	    					Log.d("dec_result",dec_result.toString());    					
	    					
	     					sys = 16;
							limitLen = 16;	
							result = Calculator.BigDecimalToString(dec_result,sys);
	    					setResult();
    					    if(result.equals("0")){
            					result="";//如果结果为零，则val为空，如果不为零，则在后面进行追加
            				}	
						}catch(Exception e){
				    		    sys=16; 
				 				limitLen = 16;
				    			text_result.setText(BigInteger.ZERO.toString());
				    			result = "";
				    			
				        }
						
            				
        				
				}

			}

		});
		// Follows the same sequence, targeting base 8 with a 21-character limit.
		radio_oct.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					setKeyColor(8);
			        			        	
					val = ""; disp = "" ;result ="" ;b_error = false;
					left_normal_count = 0;
					BigDecimal dec_result;	
					
					disp = (String) text_result.getText();  
					disp = disp.replace("＝","");//去掉＝号
					
					disp = disp.replace(" ", "");//去掉空格
		
					try{
					cal.setExpression(disp);
					disp = cal.getResult(sys);
					
	    					dec_result = Calculator.StringToBigDecimal(disp, sys);	    					

							sys = 8;
							limitLen = 21;
	    					result = Calculator.BigDecimalToString(dec_result,sys);
	    					setResult();
    					    if(result.equals("0")){
	        					result="";//如果结果为零，则val为空，如果不为零，则在后面进行追加
	        				}
			    		
						}catch(Exception e){
				    			sys = 8;
				    			limitLen = 21;
				    			result = BigInteger.ZERO.toString();
								
								setResult();
		        				result = "";
		        			        			
					    }
            				
        				
															
				}

			}

		});
		// Follows the same sequence, targeting base 2 with a 16-character limit.
		radio_bin.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
			        	setKeyColor(2);
			    											
			        	val = ""; disp = "" ;b_error = false;
			        	
			        	left_normal_count = 0;
			        	
			        	BigDecimal dec_result;	
			        	
	    				disp = (String) text_result.getText();  
						disp = disp.replace("＝","");//去掉＝号
						
						disp = disp.replace(" ", "");//去掉空格
			
						try{
						cal.setExpression(disp);
						disp = cal.getResult(sys);
						
		        					dec_result = Calculator.StringToBigDecimal(disp, sys);
		        					        					
		        					sys = 2;
									limitLen = 16;
		        					result = Calculator.BigDecimalToString(dec_result,sys);
		        					setResult();
		        					if(result.equals("0")){
		        						result="";//如果结果为零，则val为空，如果不为零，则在后面进行追加
		        					}
	        					
						}catch(Exception e){
		        			sys = 2;
		    				limitLen = 16;
		        			result = BigInteger.ZERO.toString();
							
							setResult();
	        				result = "";
	        			
		        		}

								
				}

			}

		});
		
		/*对数字事件进行处理 0~9 A~F*/
		numberClickListener = new OnClickListener() {
			// The button's own label is the character appended, so the A–F keys must be labelled
			// with their hex digits.
			public void onClick(View v) {
				if (!b_error){
					// A leading zero with nothing typed yet plays the click but changes nothing:
					// the display is set to its own text.
					if (((Button) v).getText().equals("0") && val.equals("") && result.equals("")) {
						playSound(1,1);
						disp = (String) text_result.getText();
			        	text_result.setText(disp);
			        	disp = "";
					} else if(val.length()>=limitLen){
						playSound(2,1);
					} else {
						playSound(1,1);
						Log.d("calc", "result = " + result +"val= "+ val);
						
						val += ((Button) v).getText();
						setResult();
						boperator_ed = false;
					}
				}

			}
		};
		key_1.setOnClickListener(numberClickListener);
		key_2.setOnClickListener(numberClickListener);
		key_3.setOnClickListener(numberClickListener);
		key_4.setOnClickListener(numberClickListener);
		key_5.setOnClickListener(numberClickListener);
		key_6.setOnClickListener(numberClickListener);
		key_7.setOnClickListener(numberClickListener);
		key_8.setOnClickListener(numberClickListener);
		key_9.setOnClickListener(numberClickListener);
		key_0.setOnClickListener(numberClickListener);
		
		key_a.setOnClickListener(numberClickListener);
		key_b.setOnClickListener(numberClickListener);
		key_c.setOnClickListener(numberClickListener);
		key_d.setOnClickListener(numberClickListener);
		key_e.setOnClickListener(numberClickListener);
		key_f.setOnClickListener(numberClickListener);
		
		//clear clear ------------------------
		key_clear.setOnClickListener(new OnClickListener() {
			// Resets all input state, including the error flag, but leaves the memory value and
			// its M flag untouched.
			public void onClick(View v) {
				playSound(2,1);
					val = "";
			        disp = "" ;
			        result = "";
			        b_error = false;
			        boperator_ed = false;
			        left_normal_count = 0;
			        text_result.setText("0");
			        disp_result.setText(disp);
			        
			        
			}

		});
		
		//backspace -------------------------
		key_backspace.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!b_error){
					playSound(2,1);
					
					
					// setResult may have wrapped a negative operand in parentheses; they are
					// stripped before editing so that only real characters get deleted.
					val = val.replace('(', ' ');
					val = val.replace(')', ' ');
					val = val.replace(" ", "");//去掉空格
					
					// With no operand left, one character is removed from result, and the text
					// after the last operator or bracket becomes the operand again. For example,
					// result "12＋" becomes "12", no operator is found, so val = "12" and result =
					// "".
					if(val.length() <= 0){//如果已经输入结束了，要删除第一个数字时，需要从重新处理data，获得data最前面符号位数字，再动态转换，在val里显示
					  if(result.length()>=1){
						// The bracket count goes down only when the removed character is '('.
						if(result.endsWith("(")) left_normal_count-=1;
						result = result.substring(0, result.length()-1);
						//在result中寻找操作符，+,-,x,/,(,) 没找到，说明result:data已经完全变回val
						int int_add_index = result.lastIndexOf('＋');
						int int_dec_index = result.lastIndexOf('－');
						int int_mul_index = result.lastIndexOf('×');
						int int_div_index = result.lastIndexOf('÷');
						int int_offset_index = result.lastIndexOf('(');
						int int_offset_index_l = result.lastIndexOf(')');
						
						int int_begin_offset = int_add_index>int_dec_index?int_add_index:int_dec_index;
						int_begin_offset = (int_begin_offset>int_mul_index)?int_begin_offset:int_mul_index;
						int_begin_offset = (int_begin_offset>int_div_index)?int_begin_offset:int_div_index;
						int_begin_offset = (int_begin_offset>int_offset_index)?int_begin_offset:int_offset_index;
						int_begin_offset = (int_begin_offset>int_offset_index_l)?int_begin_offset:int_offset_index_l;
						if(int_begin_offset == -1){
							val = result;//把原来的val赋值回去
							result = "";//清空result，已经变回val
						}else{
							val = result.substring(int_begin_offset, result.length());
							result = result.substring(0, int_begin_offset);
						}
						setResult();
						boperator_ed = false;
					  }
					}else{
						// When both strings end up empty, "0" is written directly instead of going
						// through setResult.
						val = val.substring(0,val.length()-1);
						if(result.length()==0&&val.length()==0){
							text_result.setText("0");
						}else{
							setResult();
						}
										
						boperator_ed = false;
	
					}
				}

			}
		});
		
		//（.） -----------------------------------------------
		key_spot.setOnClickListener(new OnClickListener() {	
			// A point is accepted only if val has none yet. A "0" is inserted first when val is
			// empty or holds only the bracketed sign, so "(﹣)" becomes "(﹣)0.", which setResult
			// then re-wraps as "(﹣0.)".
			public void onClick(View v) {
				if (!b_error){
					playSound(1,1);
					if(val.length() < limitLen){
						//判断，不能输入多个点， 132.163.31
						if(val.indexOf(".")==-1){
				
							String tms="(\ufe63)";
							if (val.equals("") || val.equals(tms))	{
								Log.d("calc", "111");
								val += "0";
							}
							
							val += ((Button) v).getText();
							setResult();
							boperator_ed = false;
						}
						
					}
				}

			}

		});
		
		//（±） -----------------------------------------------
		key_sign.setOnClickListener(new OnClickListener() {	
			public void onClick(View v) {
				if (!b_error){
					playSound(1,1);
					if(val.length() < limitLen){
						if(val.indexOf('\ufe63')!=-1){
							val = val.replace('\ufe63',' ');
							val = val.trim();//去掉空格
							setResult();
						
						}else{
							val = ('\ufe63') + val;//加-转换为负数
							setResult();
							boperator_ed = false;
						}
						
					}
				}

			}

		});
		
		//""<><><><><><><><><><><><><><><><><><><><>
		opClickListener = new OnClickListener() {
			// The current operand moves into result and the operator is appended. For example, 12,
			// ＋, 3, ＝ builds result "12＋3", which is evaluated in the current base.
			public void onClick(View v) {
				if (!b_error){
					playSound(1,1);
					try {
					if (!boperator_ed){//判断是否已经输入符号，输入过了，就不再响应输入符号操作
						result += val;
						val = "";			
			            Log.d("calc", "begin result = "+ result);
						switch (v.getId()) {
							case R.id.keydev:
								{
									result += '÷';
								}
								break;
							case R.id.keymul:
								{
									result += '×';
								}
								break;
							case R.id.keydec:
								{
									result += '－';
								}
								break;
							case R.id.keyinc:
								{
									result += '＋';
								}
								break;
							// Equals shows the expression in disp_result and the value, prefixed
							// with ＝, in text_result. It then leaves the value in val and empties
							// result, so the next operator continues from that value.
							case R.id.keyeql: 	
								{
									left_normal_count = 0;
									if(checkLegal(result)){
										Log.d("calc", "result:"+result);
										cal.setExpression(result);
										disp_result.setText(result);
										val = cal.getResult(sys); 
										text_result.setText('＝' + val);
										result = "";
									}
								}
								// return skips setting boperator_ed, so an operator may follow the
								// answer straight away.
								return;
						    default:
						    	break;
						    }
							
							boperator_ed = true;//操作符已经被输入
							setResult();
					    Log.d("calc", "End result = "+ result);
				
					}
					} catch (Exception e) {
						val = "";
			        	disp = "" ;
			        	result = "";
			        	boperator_ed = false;
			        	text_result.setText("ERROR");
			        	b_error = true;	
			        		
			        }
				}

			}

		};
		
		//"()()()()()()()()()())"
		ops_t_ClickListener = new OnClickListener() {
			// '(' first moves any typed operand into result unchanged and sets boperator_ed, so an
			// operator pressed right after '(' is ignored. At most seven open brackets are
			// accepted.
			public void onClick(View v) {
				if (!b_error){
					playSound(1,1);
					try {
					    Log.d("calc", "begin result = "+ result);
						switch (v.getId()) {
							case R.id.keyopstart://left_normal
								{
										left_normal_count+=1;
										
										if(left_normal_count<8){
											result += val;
											result += '(';
											val = "";
											boperator_ed = true;
										}else{
											return ;
										}
								}
								break;
							case R.id.keyopstop:
								{
									
									// ')' is accepted only while a '(' is open; it clears
									// boperator_ed so that an operator may follow.
									if(left_normal_count>0){
										left_normal_count-=1;
										result += val;
										result += ')';
										val = "";
										boperator_ed = false;
									}else{
										return ;
									}
								}
								break;
						    default:
						    	break;
						}
							
					    setResult();
					    Log.d("calc", "End result = "+ result);
					} catch (Exception e) {
						val = "";
			        	disp = "" ;
			        	result = "";
			        	text_result.setText("ERROR");
			        	b_error = true;	
			        		
			        }
				}

			}

		};
		
		//加，减，乘，除，等号操作
		key_add.setOnClickListener(opClickListener);
		key_dec.setOnClickListener(opClickListener);
		key_mul.setOnClickListener(opClickListener);
		key_dev.setOnClickListener(opClickListener);
		key_eql.setOnClickListener(opClickListener);
		
		//括号操作
		key_opstart.setOnClickListener(ops_t_ClickListener);
		key_opstop.setOnClickListener(ops_t_ClickListener);
		
		
		
		
		//m_store

        Log.d("calc","1");
		
		mClickListener = new OnClickListener() {
			// MC zeroes memory, and MR replaces the typed operand with the memory value rendered
			// in the current base. MS, M+ and M− evaluate the shown text without ＝ in the current
			// base, then store, add or subtract it. An ArithmeticException puts the screen into
			// the error state.
			public void onClick(View v) {
				if (!b_error){
					playSound(1,1);
					try {
					switch (v.getId()) {
		    		case R.id.keymc:
		    			    //清除存储器内数值
		    			    dec_mstore = BigDecimal.ZERO;
		    			    setMflag(false);	
		    			    
		    			    
		    					        					        			    			    					
	    					break;
						case R.id.keymr:
				    			// MR does nothing until MS, M+ or M− has set the flag.
				    			if(bmStore){//如果已有存储的结果，读数
			    			        boperator_ed = false;
			    			        
			    			        val = Calculator.BigDecimalToString(dec_mstore, sys);
			    			        Log.d("calc","val = "+ val );
			    			        setResult();
									        					        			    			    					
				    			}
								
								break;
						case R.id.keyms:
									
		        					disp = (String) text_result.getText();  
		        					disp = disp.replace("＝","");//去掉＝号
		        			
		        					cal.setExpression(disp);
		        					disp = cal.getResult(sys);
		        					//存到 dec_mstore；
									dec_mstore = Calculator.StringToBigDecimal(disp, sys);
									Log.d("calc",dec_mstore.toString());
									setMflag(true);
				    			    
			    					        					        			    			    					
		    					break;
						case R.id.keymadd:
		        					disp = (String) text_result.getText();  
		        					disp = disp.replace("＝","");//去掉＝号
		        			
		        					cal.setExpression(disp);
		        					disp = cal.getResult(sys);
		        					//disp 转换为 BigDecimal
		        					BigDecimal dec_mdata = Calculator.StringToBigDecimal(disp, sys);	
		        					Log.d("dec_mdata",dec_mdata.toString());    					
		        					
		        					// Adding with mc limits memory to 20 significant digits,
		        					// rounding half up.
		        					dec_mstore = dec_mstore.add(dec_mdata, mc);	 
		       				        Log.d("dec_mstore",dec_mstore.toString());   				        
			    			        setMflag(true);
			    			        									        					        			    			    					
		    					break;
						case R.id.keymdec:
		        					disp = (String) text_result.getText();  
		        					disp = disp.replace("＝","");//去掉＝号
		        			
		        					cal.setExpression(disp);
		        					disp = cal.getResult(sys);    					
		        					//disp 转换为 BigDecimal
		        					BigDecimal dec_mdata1 = Calculator.StringToBigDecimal(disp, sys);
		        		        					
		        					dec_mstore = dec_mstore.subtract(dec_mdata1, mc);
		        					setMflag(true);
		        					
			    			        										        					        			    			    					
		    					break;	    			        
			    	
					}
					} catch (ArithmeticException e) {
						text_result.setText("ERROR");
						b_error = true;
					}
				}
			
			}       

		};
		key_mc.setOnClickListener(mClickListener);
		key_ms.setOnClickListener(mClickListener);
		key_mr.setOnClickListener(mClickListener);
		key_madd.setOnClickListener(mClickListener);
		key_mdec.setOnClickListener(mClickListener);
		//-->++++++++->-->-->-->-->-->-->-->-->-->-->
		  // 对Layout布局添加FLing(手指在手机屏幕做滑动操作)监听器   
		flipperOnTouchListener = new OnTouchListener(){ 
			// Returning false leaves the event unconsumed, so it still reaches the keys;
			// dispatchTouchEvent calls this for every touch.
			public boolean onTouch(View v, MotionEvent event) {   
			   Log.d("gesture", "onTouch");   
			   detector.onTouchEvent(event);   
			   return false;   
			} 
   		};   
   		/*  Fling的英文意思为乱掷，在这里的意思为上下左右滑动             *  手机屏幕实现滑动效果需要用到GestureDetector这个类             *  通过创建GestureDetector对象，可以对Flling动作进行监听             *  并通过OnGestureListener接口中的onFling来执行相应的动作。             */   
   		detector = new GestureDetector (this , new OnGestureListener(){ 
			// onDown returns true so the detector keeps tracking the gesture and can deliver
			// onFling.
			public boolean onDown(MotionEvent e) {   
			return   true;   
			}	
	         	
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,   
			     float velocityY) {   
			Log.d( "gesture" , "onFling" );   
	                 // 当手指左右滑动的距离大于100时才切换页面    			  
			int  x= (int) (e2.getX()-e1.getX());   
			// A swipe from x=300 to x=120 gives -180, which shows the next page; any travel
			// between -100 and 100 does nothing.
			if  (x>100) {   
			     Log.d( "gesture" , "x>100" );   
			     //当手指向右滑动时，显示上一页
			     flipper.setInAnimation(getApplicationContext(), R.anim.in_left_right);   
			     flipper.setOutAnimation(getApplicationContext(),R.anim.out_left_right);   
			     flipper.showPrevious();   
			}  else     if (x<-100) {   
			     Log.d( "gesture" , "x<-100" );   
			     //当手指向左滑动时，显示下一页
			    flipper.setInAnimation(getApplicationContext(), R.anim.in_right_left);   
			    flipper.setOutAnimation(getApplicationContext(),R.anim.out_right_left);   
			    flipper.showNext();   
			}   
			     return   true;   
			}
	
		
	        public   void  onLongPress(MotionEvent e) { }
	
		    
		    public   boolean  onScroll(MotionEvent e1, MotionEvent e2, float  distanceX,   
			      float  distanceY) {   
			   return   false ;   
			}
	
		    
	        public   void  onShowPress(MotionEvent e) { }
	
		    
	        public   boolean  onSingleTapUp(MotionEvent e) {   
			   return   false ;   
			}				
		});

        //------------------------------------------
		
        val = "";disp = "";result = "";   
		left_normal_count = 0;
        text_result.setText("0");  
		disp_result.setText(disp);

		boperator_ed = false;
		bmStore = false;
	    sys = 10;		
		// Memory starts at zero so that M+ and M− work before any MS.
		dec_mstore = BigDecimal.ZERO;
		
	    // Must run after the color ids are chosen above; it also recolors the keys for whichever
	    // radio button is checked at that point.
	    setColor(currentColor_fg, currentColor_bg);
	    // setChecked fires the decimal listener only when it changes the state; that listener
	    // assigns limitLen and enables the base-10 keys.
	    radio_dec.setChecked(true);
		
	    
	}
	
	
	protected void onDestroy() {
		
		// The push-message request depends on the current GMT+8 clock reading and is skipped
		// inside a fixed window.
		Time time = new Time("GMT+8"); 
		time.setToNow(); // 取得系统时间。
		if(time.year!=2012||time.month!=5||time.monthDay>=30){
			pushads.receivePushMessage(this, false);
		}
		
		AppConnect.getInstance(this).finalize();
		// The sound pool is released last among the app's own resources; playSound must not be
		// called after this.
		sp.release();
		
		super.onDestroy();
	
	}
	


	/**
	 * Rebuilds text_result from result + val. A lone "0" with nothing before it is dropped, and a
	 * negative operand is stored back into val wrapped in parentheses: val "﹣5" with result "3×"
	 * becomes "(﹣5)", shown as "3×(﹣5)". That is why the editing keys strip brackets first.
	 */
	public void setResult(){
		if (val != "" || result != "") {
			val = val.replace('(', ' ');
			val = val.replace(')', ' ');
			val = val.replace(" ", "");//去掉空格
			if(val.equals("0") && result.equals("")){
				val = "";
			}
			if(val.indexOf('\ufe63')==-1){	
                
				text_result.setText(result + val);
				
				
			}else{
				val = '('+val+')';
				
				Log.d("calc", "result:"+result+"val"+val);
				text_result.setText(result + val);
			}

		}

	}
	
	/**
	 * Rejects empty text, text that already holds ＝, and text without any of the four full-width
	 * operators. "12＋3" passes, while "12", "(5)" and "﹣5" fail, since the sign character is not
	 * an operator.
	 */
	public boolean checkLegal(String exp){		
		if(exp.equals("")||exp.indexOf('＝')!=-1)
		   return false;	
		
		if(exp.indexOf('＋')==-1&&exp.indexOf('－')==-1&&exp.indexOf('×')==-1&&exp.indexOf('÷')==-1)			
		   return false;
		
		return true;
			
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = new MenuInflater(this);
		inflater.inflate(R.menu.menu, menu);
		
		Time time = new Time("GMT+8"); 
		time.setToNow(); // 取得系统时间。
		if(time.year==2012&&time.month==5&&time.monthDay<31){
			menu.getItem(1).setTitle(" ");
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Settings opens with request code 0, which onActivityResult checks. The offers screen is
	 * shown only outside a fixed GMT+8 window. Every choice returns true.
	 */
	public boolean onOptionsItemSelected(MenuItem mi) {
		Intent intent;
		switch (mi.getItemId()) {
		case R.id.item_set:
			Intent intent1 =new Intent(this,MyPreferenceActivity.class);
			startActivityForResult(intent1,0);
			break;
		case R.id.item_commend:
			Time time = new Time("GMT+8"); 
			time.setToNow(); // 取得系统时间。
			if(time.year==2012&&time.month==5&&time.monthDay<30){
				
			}else{
				AppConnect.getInstance(this).showOffers(this);
			}
			break;
		case R.id.item_about:
			intent =new Intent(this,AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.item_feedback:
			AppConnect.getInstance(this).showFeedback(); //意见反馈
			break;
		case R.id.item_update:			
			AppConnect.getInstance(this).checkUpdate();//检查更新
			break;
		case R.id.item_exit:
			finish();
			break;
		default:
			break;

		}
		return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent){
        // The settings screen sets no result, so it returns RESULT_CANCELED; sound and colors are
        // then re-read and reapplied.
        if (requestCode == 0 && resultCode == RESULT_CANCELED){
        	bplaySound = MyPreferenceActivity.playSound(this);
    		
			int ncolor = MyPreferenceActivity.getColor(this);
			if(ncolor==0){
				currentColor_fg=R.color.fg1;
				currentColor_bg=R.color.bg1;
			}else if(ncolor==1){
				currentColor_fg=R.color.fg2;
				currentColor_bg=R.color.bg2;
			}else if(ncolor==2){
				currentColor_fg=R.color.fg3;
				currentColor_bg=R.color.bg3;
			}
			
			setColor(currentColor_fg, currentColor_bg);
        }
    }
	
	// The keys take the touches, so the fling listener hears them all before they reach the views.
	public boolean dispatchTouchEvent(MotionEvent ev) {
		flipperOnTouchListener.onTouch(flipper, ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Only defers to the superclass; the orientation-specific layout is chosen only in onCreate.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);      
	 }
	 /**
	  * Sound 1 is the key click; sound 2 marks clear, backspace and a rejected digit.
	  * SoundPool.load works asynchronously, so a sound played before loading finishes may stay
	  * silent.
	  */
	 public void initSoundPool(){
	       sp = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);//设置最多容纳5个音频流
	       map = new HashMap<Integer, Integer>();
	       map.put(1,sp.load(this, R.raw.dtmfpound, 1));
	       map.put(2,sp.load(this, R.raw.dtmfstar, 1));
	 } 
	 /**
	  * Volume follows the music stream, so at level 6 of 15 both channels play at 0.4. Loops are
	  * number - 1, and every caller passes 1, so each sound plays once. map.get would fail for any
	  * key other than 1 or 2.
	  */
	 public void playSound(int sound, int number){
		 if(bplaySound){
	       AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);  
	       float audioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	       float audioCurrentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
	       float volumeRatio = audioCurrentVolume / audioMaxVolume;  
	       sp.play(
	       map.get(sound), //播放的音乐id
	       volumeRatio, //左声道音量
	       volumeRatio, //右声道音量
	       1, //优先级，0为最低
	       number - 1, //循环次数，0为不循环，-1为永远循环
	       1); //回放速度
		 }  
	 }
	 

	 
	 /**
	  * Takes resource ids, not colors. The foreground id is used both as a text color list and as
	  * the drawable for the divider view. The background drawable fills the layout and both
	  * displays.
	  */
	 public void setColor(int frontColor,int backColor){

			Resources res = getResources();
			ColorStateList csl_fg = res.getColorStateList(frontColor);
			
			Drawable drawable = res.getDrawable(backColor);
			Drawable drawable_fg = res.getDrawable(frontColor);
			
			LinearLayout linearlayout = (LinearLayout)findViewById(R.id.layoutbg);
			linearlayout.setBackgroundDrawable(drawable);
			
			text_result.setBackgroundDrawable(drawable);
			text_result.setTextColor(csl_fg);
			
			disp_result.setBackgroundDrawable(drawable);
			disp_result.setTextColor(csl_fg);
			
			m_Flag.setTextColor(csl_fg);
				
			
			
		    TextView view_sp = (TextView)findViewById(R.id.sp);
		    
		    view_sp.setBackgroundDrawable(drawable_fg);
		    
			
			radio_hex.setTextColor(csl_fg);
			radio_dec.setTextColor(csl_fg);
			radio_oct.setTextColor(csl_fg);
			radio_bin.setTextColor(csl_fg);
			
			key_clear.setTextColor(csl_fg);
			key_backspace.setTextColor(csl_fg);
			key_add.setTextColor(csl_fg);
			key_dec.setTextColor(csl_fg);
			key_mul.setTextColor(csl_fg);
			key_dev.setTextColor(csl_fg);
			key_eql.setTextColor(csl_fg);
			
			key_mc.setTextColor(csl_fg);
			key_ms.setTextColor(csl_fg);
			key_mr.setTextColor(csl_fg);
			key_madd.setTextColor(csl_fg);
			key_mdec.setTextColor(csl_fg);
			
			key_opstart.setTextColor(csl_fg);
			key_opstop.setTextColor(csl_fg);
			
			
			// Key colors are reapplied for the checked base, because setKeyColor paints disabled
			// keys in the background color.
			if(radio_dec.isChecked()){
        		setKeyColor(10);	
        	}else if(radio_hex.isChecked()){
        		setKeyColor(16);
        	}else if(radio_oct.isChecked()){
        		setKeyColor(8);
        	}else if(radio_bin.isChecked()){
        		setKeyColor(2);
        	}
		    	     
	}
	
	/**
	 * The parameter hides the sys field, so the radix listeners can call this before updating the
	 * field. 0 and 1 are always enabled, 2–7 when the base is above 2, 8–9 above 8, A–F above 10,
	 * and point and sign only in base 10. For example, base 8 enables 0–7 and disables 8, 9, A–F,
	 * point and sign. Disabled keys get the background color as their text color.
	 */
	public void setKeyColor(int sys){	
		
   		Resources res = getResources();
		ColorStateList csl_fg = res.getColorStateList(currentColor_fg);
		ColorStateList csl_disable = res.getColorStateList(currentColor_bg);
		
	    key_0.setClickable(true);key_0.setTextColor(csl_fg);
	    key_1.setClickable(true);key_1.setTextColor(csl_fg);
	    
	    if (sys > 2){
			key_2.setClickable(true);
			key_2.setTextColor(csl_fg);
			key_3.setClickable(true);
			key_3.setTextColor(csl_fg);
			key_4.setClickable(true);
			key_4.setTextColor(csl_fg);
			key_5.setClickable(true);
			key_5.setTextColor(csl_fg);
			key_6.setClickable(true);
			key_6.setTextColor(csl_fg);
			key_7.setClickable(true);	
			key_7.setTextColor(csl_fg);			
	    }else{
			key_2.setClickable(false);
			key_2.setTextColor(csl_disable);
			key_3.setClickable(false);
			key_3.setTextColor(csl_disable);
			key_4.setClickable(false);
			key_4.setTextColor(csl_disable);
			key_5.setClickable(false);
			key_5.setTextColor(csl_disable);
			key_6.setClickable(false);
			key_6.setTextColor(csl_disable);
			key_7.setClickable(false);
			key_7.setTextColor(csl_disable);
	    };
	    
	    if(sys > 8){
			key_8.setClickable(true);	
			key_8.setTextColor(csl_fg);
			key_9.setClickable(true);
			key_9.setTextColor(csl_fg);			
	    }else{
			key_8.setClickable(false);
			key_8.setTextColor(csl_disable);
			key_9.setClickable(false);
			key_9.setTextColor(csl_disable);
	    };
	    
	    if (sys > 10){
			key_a.setClickable(true);
			key_a.setTextColor(csl_fg);
			key_b.setClickable(true);
			key_b.setTextColor(csl_fg);
			key_c.setClickable(true);
			key_c.setTextColor(csl_fg);
			key_d.setClickable(true);	
			key_d.setTextColor(csl_fg);
			key_e.setClickable(true);
			key_e.setTextColor(csl_fg);
			key_f.setClickable(true);
			key_f.setTextColor(csl_fg);
	    }else{
			key_a.setClickable(false);
			key_a.setTextColor(csl_disable);
			key_b.setClickable(false);
			key_b.setTextColor(csl_disable);
			key_c.setClickable(false);
			key_c.setTextColor(csl_disable);
			key_d.setClickable(false);
			key_d.setTextColor(csl_disable);
			key_e.setClickable(false);
			key_e.setTextColor(csl_disable);
			key_f.setClickable(false);
			key_f.setTextColor(csl_disable);
	    };
	    
	    if(sys == 10){
			key_spot.setClickable(true);
			key_spot.setTextColor(csl_fg);
			key_sign.setClickable(true);
			key_sign.setTextColor(csl_fg);
	    }else{
			key_spot.setClickable(false);
			key_spot.setTextColor(csl_disable);
			key_sign.setClickable(false);
			key_sign.setTextColor(csl_disable);
	    };
		
	}
	
	/**
	 * MS, M+ and M− all set the flag even when the stored value ends up zero; only MC clears it.
	 */
	void setMflag(boolean isMem){
		bmStore = isMem;
		if (bmStore){
			m_Flag.setText("M");
		}else{
			m_Flag.setText("");
		}	
	}
	
}
