// Stand-in for the Alibaichuan protocol's page and taoke parameters.
package com.alibaba.alibcprotocol.param

class AlibcShowParams

class AlibcTaokeParams(pid: String, unionId: String, subPid: String)
