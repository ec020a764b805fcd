// Stand-in for the Umeng update SDK, which no registry here serves: a newer version's details
// (never given here: the stand-in knows of no newer version).
package com.umeng.update;

public class UpdateResponse {
}
