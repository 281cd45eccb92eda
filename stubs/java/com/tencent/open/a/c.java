// Stand-in for the QQ open SDK's trace levels (com.tencent.open.a.c), which no registry serves.
package com.tencent.open.a;

public class c {
	// all levels: verbose 1, debug 2, info 4, warn 8, error 16, assert 32
	public static final int b = 63;
}
