// Empty stand-in type for the MSA (miit mdid) SDK, which no registry serves: the given pieces in
// src/main/java/com/bun/miitmdid need it to compile; nothing calls it.
package com.bun.miitmdid.a.a;

public class b {
}
