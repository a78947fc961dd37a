package com.zaltavio.hbzy.main.bean

/**
 * 加入群/讨论组的一个成员（club/user/add 的 addusers 项）
 */
class AddUserBean(val username: String)
