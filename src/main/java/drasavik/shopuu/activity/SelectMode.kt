package drasavik.shopuu.activity

import java.io.Serializable

/**
 * 选择 类型枚举
 */
enum class SelectMode : Serializable{
    /**
     * Enum values are serializable, so a mode can travel as an Intent extra.
     */
    Brand, // 品牌
    Category, // 品类
    Quality // 品质
}
