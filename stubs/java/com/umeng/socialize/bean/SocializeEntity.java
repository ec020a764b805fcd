// Stand-in for the Umeng share SDK, which no registry here serves: what a share reports
// back besides its code (nothing the app reads).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
