/*
 * Builds and reads fixed-width records in a byte buffer, encoding text in GBK unless another
 * charset is given. start(len, fillchar) allocates a buffer pre-filled with fillchar, and the
 * append overloads write strings and numbers field by field, truncating or padding each to its
 * width. start(buff, len) instead wraps existing bytes, which the get methods read field by field.
 * Writes and reads share m_offset, and each call advances it, so passing -1 as the offset
 * continues where the previous call ended.
 */
package com.talroro.core.util.TCP;

import java.io.UnsupportedEncodingException;

public class XfixStruct {
	private String m_appSet="GBK";
	private byte[] m_buffer=null;
	/**
	 * Usable length of m_buffer; writes and reads never go past it.
	 */
	private int m_totalLen;
	private int m_offset;
	private char m_fillchar;

	public XfixStruct() {
		m_totalLen=0;
	}

	public XfixStruct(String sAppCharset) {
		if(sAppCharset!=null) m_appSet=sAppCharset;
		m_totalLen=0;
	}

	public byte[] getContent() {
		return m_buffer;
	}

	public int getOffset() {
		return m_offset;
	}

	public void setOffset(int offset) {
		m_offset=offset;
	}

	public void start(int len,char fillchar) {
		m_buffer=new byte[len];
		for(int i=0;i<len;i++) m_buffer[i]=(byte)fillchar;

		m_totalLen=len;
		m_fillchar=fillchar;
		m_offset=0;
	}

	// 增加生成化处理项
	//  offset=起始点，等于-1时为当前的offset以后添加（同时也更新offset）
	//  content=要增加的内容(从contentStart开始,长度contentLen)
	//  contentStart=start of content
	//  contentLen=length of content（-1时表示内容全部copy)
public void append(int offset,byte[] content,int contentStart,int contentLen) {
		if(offset==-1) offset=m_offset;
		if(offset>=m_totalLen) return;

		m_offset=offset;

		int fillLen=0;
		// Bytes available in content from contentStart; a requested length beyond this is made up
		// with fill characters.
		int maxcopy=content.length-contentStart;

		if(contentLen==-1) contentLen=maxcopy;
		else if(contentLen>maxcopy) {
			fillLen=contentLen-maxcopy;
			contentLen=maxcopy;
		}

		// Trims to the room left, dropping fill first: with 3 bytes left, 5 content bytes and 1
		// fill byte, the fill drops to 0 and the content to 3.
		while((contentLen+fillLen)>(m_totalLen-offset)) {
			// 如果需要补足，则先删除补足部分
			if(fillLen>0) fillLen--;
			else contentLen--;
		}

		System.arraycopy(content, contentStart, m_buffer,offset, contentLen);
		this.m_offset+=contentLen;

		// 处理补足的部分
		while(fillLen-->0) m_buffer[m_offset++]=(byte)m_fillchar;
	}



public void append(int offset,String value,int tarLen) {
        byte[] content;
		try {
			content = value.getBytes(this.m_appSet);
		} catch (UnsupportedEncodingException e) {
			content=value.getBytes();
		}
		append(offset,content,0,tarLen);
	}

public void appendLvar(int offset,String value,int tarLen) {
      byte[] content;
	  try {
		content = value.getBytes(this.m_appSet);
	  } catch (UnsupportedEncodingException e) {
		content=value.getBytes();
	  }
	append(offset,content,0,tarLen);
}


public void append(String value,int tarLen) {
	append(-1,value,tarLen);
}

/**
 * Left-pads the decimal digits to tarLen, so 42 with tarLen 5 and zeroAfx gives 00042. Digits
 * longer than tarLen are written whole, as far as room allows.
 */
public void append(int offset,long value,int tarLen,boolean zeroAfx) {
		String s=Long.toString(value, 10);

		// 为符合长度，如果不够，则需要补充
		int fill0=tarLen-s.length();
		if(fill0>0) {
			byte[] b=new byte[fill0];
			for(int i=0;i<fill0;i++) b[i]=(byte)(zeroAfx?'0':' ');
			append(offset,b,0,fill0);
			// After the padding, -1 makes the digits follow it instead of overwriting it at the
			// same offset.
			offset=-1;
		}
		append(offset,s.getBytes(),0,s.length());
	}



	public void append(long value,int tarLen,boolean zeroAfx) {
		append(-1,value,tarLen, zeroAfx);
	}

	// 格式化加入浮点数
public void append(int offset,double value,int tarLen,int decLen,boolean zeroAfx) {
		// Adds half a unit of the last kept decimal so that the digit cut below rounds instead of
		// truncating. With decLen 2 this adds 0.005, away from zero for negatives.
		double dFix=0.5;
		for(int i=0;i<decLen;i++) dFix/=10;

		String sVal=String.valueOf(value<0?value-dFix:value+dFix);

		int point_idx=sVal.indexOf('.');
		if(point_idx>0){
			int n=sVal.length()-point_idx-1;
			if(n<=decLen) {
				for(int i=0;i<(decLen-n);i++) sVal=sVal.concat("0");
			} else {
				sVal=sVal.substring(0,point_idx+decLen+1);
			}
		}

		// 为符合长度，如果不够，则需要补充
		int fill0=tarLen-sVal.length();
		if(fill0>0) {
			byte[] b=new byte[fill0];
			for(int i=0;i<fill0;i++) b[i]=(byte)(zeroAfx?'0':' ');
			append(offset,b,0,fill0);
			offset=-1;
		}
		append(offset,sVal.getBytes(),0,sVal.length());
	}

	public void append(double value,int tarLen,int decLen,boolean zeroAfx) {
		append(-1, value, tarLen,decLen,zeroAfx);
	}

	// 以buff中的内容作为buffer,len为长度
	public void start(byte[] buff,int len) {
		m_buffer=buff;
		m_totalLen=len;
		m_offset=0;
	}

	// 取从offset开始长度为len的结果, offset=-1表示当前位置
	public byte[] getRawData(int offset,int len) {
		if(offset==-1) offset=m_offset;
		if(offset>=m_totalLen) return null;

		if(len>(m_totalLen-offset)) len=m_totalLen-offset;
		if(len<=0) return null;

		byte[] out=new byte[len];
		System.arraycopy(m_buffer, offset, out, 0, len);

		m_offset=offset+len;

		return out;
	}

	public String getString(int offset,int len) {
		byte[] b=getRawData(offset,len);
		if(b==null) return "";
		// Trailing zero bytes are dropped before decoding, so NUL-padded fields come back without
		// them, while space padding is kept.
		if(len>b.length) len=b.length;
		while((len>0)&&(b[len-1]==0)) len--;

		try {
			return new String(b,0,len,m_appSet);
		} catch (UnsupportedEncodingException e) {
			return new String(b);
		}
	}

	public String getString(int len) {
		return getString(-1,len);
	}

	public long getInt(int offset,int len) {
		return Xstr.x_Atol(getString(offset, len));
	}

	public long getInt(int len) {
		return getInt(-1,len);
	}

	public double getDouble(int offset,int len) {
		return Xstr.x_Atof(getString(offset, len));
	}

	public double getDouble(int len) {
		return getDouble(-1,len);
	}

};
