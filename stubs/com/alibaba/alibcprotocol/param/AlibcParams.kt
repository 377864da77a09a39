// Stand-in for the Alibaichuan protocol's page and taoke parameters.
package com.alibaba.alibcprotocol.param

class AlibcShowParams

class AlibcTaokeParams(val pid: String, val unionId: String, val subPid: String)
