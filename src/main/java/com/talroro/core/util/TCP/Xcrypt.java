/*
 * XORs len bytes of buf, starting at idx, in place with a stream derived from the first 64 bytes
 * of key. The stream does not depend on buf, so a second call with the same key restores the
 * input.
 */
package com.talroro.core.util.TCP;

public class Xcrypt {
	
	public static void x_StrCryptUN(byte[] buf,int idx,int len,byte[] key) {
		int salt_ptr=0;
		byte[] salt=new byte[key.length];
		int salt_len=key.length;
		System.arraycopy(key, 0, salt, 0,salt_len);
		
		salt_len=salt_len>64 ? 64:salt_len;

		int i=idx;
		while(len>0) {
			buf[i]^=salt[salt_ptr]^((salt[0]&0xff)*salt_ptr);

			salt[salt_ptr]+=(salt_ptr<(salt_len-1))? salt[salt_ptr+1]:salt[0];
			if(salt[salt_ptr]==0) salt[salt_ptr]++;

			if((++salt_ptr)>=salt_len) salt_ptr=0;
			len--;
			i++;
		}
	}
}
