/*
 * Formats one value through a printf-like pattern holding a single % specification, with d, x, X,
 * f and s conversions. analyFmt parses the first % into the array f and reports whether the width
 * began with 0. Each x_printf overload keeps the text before and after the specification around
 * the formatted value. A pattern with no %, or with a conversion letter that does not fit the
 * value's type, comes back unchanged.
 */
package com.talroro.core.util.TCP;

public class Xformat {
	/**
	 * Fills f as: [0] index of %, or -1; [1] 1 for a - flag; [2] width; [3] precision; [4]
	 * conversion letter; [5] index of the text after it, or -1. Absent parts stay 0 because
	 * callers pass a fresh array, and a pattern ending before a letter leaves f[4] at 0, which
	 * every caller rejects.
	 */
	private static boolean analyFmt(String fmt,int[] f) {
		int idx=fmt.indexOf('%');

		if(idx==-1) {
			f[0]=-1;
			return false;
		}

		boolean bZeroLead=false;
		f[0]=idx;
		f[5]=-1;
		idx++;
		int s=idx;

		// 状态回退(idx--)时，当前字符在下一状态中重新处理
		int state=1;
		// For "id=%-5d;" the states read - as left-align, 5 as width, no precision and d as the
		// letter, and set f[5] to the index of the semicolon.
		while(idx<fmt.length()) {
			char ch=fmt.charAt(idx);
			switch(state) {
			    case 1:
			    	f[1]=ch=='-'?1:0;
			    	state++;
			    	if(ch!='-') idx--;
			    	s=idx+1;
			    	break;

			    case 2:
			    	if(ch<'0' || ch>'9') {
				    	if(s==idx) f[2]=0;
				    	else {
				    		f[2]=Integer.parseInt(fmt.substring(s,idx));
				    		if(fmt.charAt(s)=='0') bZeroLead=true;
				    	}
						state++;
						idx--;
						s=idx+1;
			    	}
					break;

			    case 3:
			    	if(ch!='.') idx--;
					state++;
					s=idx+1;
			    	break;

			    case 4:
			    	if(ch<'0' || ch>'9') {
				    	if(s==idx) f[3]=0;
				    	else f[3]=Integer.parseInt(fmt.substring(s,idx));

						state++;
						idx--;
						s=idx+1;
			    	}
					break;

			    case 5:
			    	f[4]=ch;
			    	if((idx+1)<fmt.length()) f[5]=idx+1;
			    	idx=fmt.length();
			    	break;
			}

			idx++;
		}

		return bZeroLead;
	}

	private static String fmtStr(String val,int[] f,boolean bZeroLead) {
		StringBuilder ts=new StringBuilder(val);
		int n=f[2]-val.length();
		if(n>0) {
			// 注意输出左靠右靠的问题
			if(f[1]==1) {
				for(int i=0;i<n;i++) ts.append(' ');
			} else {
				for(int i=0;i<n;i++) ts.insert(0,bZeroLead?'0':' ');
			}
		} else if(n<0 && f[3]>0){ // n在精度设定时可能出现
			ts.delete(f[3], val.length());
		}

		return ts.toString();
	}

	/*=======================================================
	 * printf(%d) 整型格式化处理
	 * %-8d==左靠右不补充,长度空格补充（8指最终长度,包含第一个减号）
	 * %8d==右靠左不补充,长度空格补充（不足时）
	 * %08d==同上但不足时补充'0'代替空格位
	 *=======================================================
	 */
	public static String x_printf(String fmt,long value) {
		int[] f=new int[6];
		boolean bZeroLead=analyFmt(fmt,f);
		String out="";

		if(f[0]==-1 || (f[4]!='d' && f[4]!='x' && f[4]!='X')) return fmt;

		if(f[0]>0) out=fmt.substring(0, f[0]);

		// Hex goes through Long.toString, so negatives keep a leading minus rather than a
		// two's-complement form.
		String sVal=Long.toString(value,f[4]=='d'?10:16);
		if(f[4]=='X') sVal=sVal.toUpperCase();

		// 当没有规定长度时，直接使用具体内容的长度
		if(f[2]==0) f[2]=sVal.length();

		// Continuing the %-5d example with 42, the value is padded on the right to five characters
		// and the semicolon is appended, giving "id=42   ;".
		out=out.concat(fmtStr(sVal,f,bZeroLead));

		if(f[5]>0) out=out.concat(fmt.substring(f[5]));

		return out;
	}

	public static String x_printf(String fmt,int value) {
		return x_printf(fmt,(long)value);
	}

	public static String x_printf(String fmt,short value) {
		return x_printf(fmt,(long)value);
	}

	/*=======================================================
	 * printf(%off.decf) 浮点型格式化处理
	 * off=总长度不足时左边空格补充；none=按具体说明补足
	 * dec=小数点后几位数
	 * %010.2f==123.3456 -->0000123.35
	 *=======================================================
	 */
	public static String x_printf(String fmt,double value) {
		int[] f=new int[6];
		boolean bZeroLead=analyFmt(fmt,f);
		String out="";

		if(f[0]==-1 || f[4]!='f') return fmt;

		if(f[0]>0) out=fmt.substring(0, f[0]);

		double dFix=0.5;
		for(int i=0;i<f[3];i++) dFix/=10;

		String sVal=String.valueOf(value<0?value-dFix:value+dFix);

		// 这一步是生成浮点的字符串
		int point_idx=sVal.indexOf('.');
		if(point_idx>0){
			int n=sVal.length()-point_idx-1;
			if(n<=f[3]) {
				for(int i=0;i<(f[3]-n);i++) sVal=sVal.concat("0");
			} else {
				sVal=sVal.substring(0,point_idx+f[3]+1);
			}
		}
		// 当没有规定长度或长度不足时，直接使用具体内容的长度
		if(f[2]<sVal.length()) f[2]=sVal.length();

		out=out.concat(fmtStr(sVal,f,bZeroLead));

		if(f[5]>0) out=out.concat(fmt.substring(f[5]));

		return out;
	}

	public static String x_printf(String fmt,float value) {
		return x_printf(fmt,(double)value);
	}

	/*=======================================================
	 * printf(%s) 字符串格式化处理
	 * %-8s==左靠右不补充,长度空格补充（8指最终长度,包含第一个减号）
	 * 当最大长度小于原始长度时，截取.max部份
	 * %8s==右靠左不补充,长度空格补充（不足时）
	 * %08s==同上但不足时补充'0'代替空格位
	  * %8.30s==右靠左不补充,长度空格补充（不足时）
	 * %08.30s==同上但不足时补充'0'代替空格位
	  * %.6s==全长最多六位
	 *=======================================================
	 */
	public static String x_printf(String fmt,String value) {
		int[] f=new int[6];
		boolean bZeroLead=analyFmt(fmt,f);
		String out="";

		if(f[0]==-1 || f[4]!='s') return fmt;

		if(f[0]>0) out=fmt.substring(0, f[0]);

		// Without width or precision the string is inserted as is; otherwise lengths count bytes
		// of the platform default encoding.
		if((f[2]==0) && (f[3]==0)) out=out.concat(value);
		else {
			byte[] a_val=value.getBytes();

			// 当没有规定长度时，直接使用具体内容的长度
			if(f[2]==0) f[2]=a_val.length;

			// 判断最大长度是否有效
			if(!((f[3]<=0) || (f[3]>=f[2]))) f[2]=f[3];

			// 需要补充的长度或都截的之后长度
			int n=f[2]-a_val.length;
			// Zero fill applies only when right-aligned. For "%.3s" with abcdef the width becomes
			// 3 and n is -3, so the first three bytes give abc.
			if(n>0) {
				String sFill="";
				for(int i=0;i<n;i++) sFill=sFill.concat(bZeroLead&&(f[1]==0)?"0":" ");

				if(f[1]==1) value=value.concat(sFill);
				else value=sFill+value;
			}
			else if((n<0) && (f[3]>0) && (f[3]<a_val.length)) value=new String(a_val,0,f[3]);

			out=out.concat(value);
		}


		if(f[5]>0) out=out.concat(fmt.substring(f[5]));

		return out;
	}
}
