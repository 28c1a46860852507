// Stand-in type for the MSA (miit mdid) SDK, which no registry serves: the given pieces in
// src/main/java/com/bun/miitmdid need it to compile; their native methods stay native.
package com.bun.miitmdid.a;

public interface b {
    String a();
}
