// Stand-in for the Umeng share SDK, which no registry here serves: a share to Sina Weibo.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
