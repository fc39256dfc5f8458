package drasavik.shopuu.activity

import java.io.Serializable

/**
 * ListItem模型
 */
class Item(var text: String,           //属性
           var uuid: String,           //id
           var isGroup: Boolean        //是组还是元素
) : Serializable
