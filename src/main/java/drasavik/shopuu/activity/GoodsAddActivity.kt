/*
 * Collects a new goods record from form controls and posts it to the server. The mutable
 * parameters map is the shared state: checkbox clicks write fitPeople and categoryType, picker
 * results write quality and brandUuid, and save() fills the remaining fields just before sending.
 * Each checkbox group is kept single-choice by hand in onClick. On a successful post the activity
 * returns result code 1 with a message and closes.
 */
package drasavik.shopuu.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton

import drasavik.shopuu.R
import drasavik.shopuu.base.BaseActivity
import drasavik.shopuu.base.GridImagesView
import drasavik.shopuu.base.NetWork
import drasavik.shopuu.base.NetWorkCallback
import drasavik.shopuu.base.User
import drasavik.shopuu.util.showToast
import drasavik.shopuu.util.StatusBarUtil

/**
 * 增加商品页面
 */
class GoodsAddActivity : BaseActivity(), View.OnClickListener {

    /**
     * Keys listed here go out in every post with these defaults unless overwritten; categoryType
     * appears only after a c_checkbox is clicked, while imgsList and remark are added inside
     * save().
     */
    var parameters: HashMap<String, Any> = hashMapOf(
        "memberUuid" to "",                          // 会员id
        "name" to "",                                // 商品名称
        "brandUuid" to "",                           // 商品品牌id
        "categoryUuid" to "",                        // 商品品类id
        "quality" to "",                             // 商品品质
        "size" to "",                                // 商品尺寸
        "fitPeople" to 0,                            // 适合人群id  1-儿童婴幼儿  2-成人   0-通用
        "videoUrl" to "",                            // 视频url
        "address" to "",                             // 存放地点
        "parts" to ""                                // 商品成色部位
    )

    override fun layoutId(): Int {
        return R.layout.activity_goods_add
    }

    override fun initView() {
        // 按钮点击
        findViewById<ImageButton>(R.id.back_button).setOnClickListener { finish() }      // 返回按钮
        findViewById<Button>(R.id.save_button).setOnClickListener { save() }            // 上传按钮

        // 状态栏
        StatusBarUtil.darkMode(this)
        StatusBarUtil.setPaddingSmart(this, findViewById(R.id.back_button))

        // 成人 儿童 通用 选择
        findViewById<CheckBox>(R.id.k_checkbox1).setOnClickListener(this)
        findViewById<CheckBox>(R.id.k_checkbox2).setOnClickListener(this)
        findViewById<CheckBox>(R.id.k_checkbox3).setOnClickListener(this)

        // 正常 二手 成性 选择
        findViewById<CheckBox>(R.id.c_checkbox1).setOnClickListener(this)
        findViewById<CheckBox>(R.id.c_checkbox2).setOnClickListener(this)
        findViewById<CheckBox>(R.id.c_checkbox3).setOnClickListener(this)

        // 品质 品牌选择
        findViewById<Button>(R.id.add_goods_button2).setOnClickListener(this)
        findViewById<Button>(R.id.add_goods_button3).setOnClickListener(this)

        // 视频上传
        findViewById<GridImagesView>(R.id.grid_video).isVideo = true
        findViewById<GridImagesView>(R.id.grid_video).mMaxItem = 1
    }

    override fun start() {
    }

    /**
     * 成人 儿童 通用 正常 二手 成性 选择
     */
    override fun onClick(v: View?) {
        // Each checkbox branch clears its two siblings and ticks itself, so clicking an
        // already-checked box keeps it checked instead of toggling it off, and the map value
        // always matches the visible tick.
        when (v?.id) {
            R.id.k_checkbox1 -> {
                findViewById<CheckBox>(R.id.k_checkbox1).isChecked = true
                findViewById<CheckBox>(R.id.k_checkbox2).isChecked = false
                findViewById<CheckBox>(R.id.k_checkbox3).isChecked = false
                parameters["fitPeople"] = 1      // 适合人群id  1-儿童婴幼儿  2-成人   0-通用
            }
            R.id.k_checkbox2 -> {
                findViewById<CheckBox>(R.id.k_checkbox1).isChecked = false
                findViewById<CheckBox>(R.id.k_checkbox2).isChecked = true
                findViewById<CheckBox>(R.id.k_checkbox3).isChecked = false
                parameters["fitPeople"] = 2      // 适合人群id  1-儿童婴幼儿  2-成人   0-通用
            }
            R.id.k_checkbox3 -> {
                findViewById<CheckBox>(R.id.k_checkbox1).isChecked = false
                findViewById<CheckBox>(R.id.k_checkbox2).isChecked = false
                findViewById<CheckBox>(R.id.k_checkbox3).isChecked = true
                parameters["fitPeople"] = 0      // 适合人群id  1-儿童婴幼儿  2-成人   0-通用
            }
            R.id.c_checkbox1 -> {
                findViewById<CheckBox>(R.id.c_checkbox1).isChecked = true
                findViewById<CheckBox>(R.id.c_checkbox2).isChecked = false
                findViewById<CheckBox>(R.id.c_checkbox3).isChecked = false
                // Stored as the String "0", unlike fitPeople, which holds an Int.
                parameters["categoryType"] = "0"   // 品类类型  0-正常, 1-二手, 2-性成
            }
            R.id.c_checkbox2 -> {
                findViewById<CheckBox>(R.id.c_checkbox1).isChecked = false
                findViewById<CheckBox>(R.id.c_checkbox2).isChecked = true
                findViewById<CheckBox>(R.id.c_checkbox3).isChecked = false
                parameters["categoryType"] = "1"   // 品类类型  0-正常, 1-二手, 2-性成
            }
            R.id.c_checkbox3 -> {
                findViewById<CheckBox>(R.id.c_checkbox1).isChecked = false
                findViewById<CheckBox>(R.id.c_checkbox2).isChecked = false
                findViewById<CheckBox>(R.id.c_checkbox3).isChecked = true
                parameters["categoryType"] = "2"   // 品类类型  0-正常, 1-二手, 2-性成
            }
            R.id.add_goods_button2 -> {
                // Whatever comes back is applied in onActivityResult, which treats request code
                // 101 as quality and 102 as brand.
                SelectPropertyActivity.startActivity(this, SelectMode.Quality)
            }
            R.id.add_goods_button3 -> {
                SelectPropertyActivity.startActivity(this, SelectMode.Brand)
            }
        }
    }

    /**
     * 回传的参数
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // resultCode is not checked: any returned Intent with an Item under "model" is applied,
        // while null data or a missing Item leaves the form unchanged.
        val model = data?.getSerializableExtra("model") as? Item
        model?.let {
            when (requestCode) {
                101 -> {    //品质
                    findViewById<Button>(R.id.add_goods_button2).text = model.text
                    parameters["quality"] = model.text
                }
                102 -> {    //品牌
                    findViewById<Button>(R.id.add_goods_button3).text = model.text
                    // Brand keeps the uuid for the request and only shows the text, whereas the
                    // quality branch above sends the text itself.
                    parameters["brandUuid"] = it.uuid
                }
            }
        }
    }

    /**
     * 上传
     */
    private fun save() {
        // Name is the only text field required; size and remark are sent as entered, even when
        // empty.
        if (findViewById<EditText>(R.id.add_goods_name).text.toString().isEmpty()) {
            showToast("请输入商品名称")
            return
        }
        // 获取填充的数据参
        parameters["memberUuid"] = User.memberUuid
        parameters["name"] = findViewById<EditText>(R.id.add_goods_name).text.toString()
        parameters["size"] = findViewById<EditText>(R.id.size_edit).text.toString()
        // 上传的多个image图片urls
        val imageUrls = findViewById<GridImagesView>(R.id.grid_image).getUrls()
        // Returning here leaves memberUuid, name and size already written into parameters; the
        // next save() overwrites them.
        if (imageUrls.isEmpty()) {
            showToast("请上传商品图片")
            return
        }
        // Stores the list object itself, not a string, unlike parts below.
        parameters["imgsList"] = imageUrls
        // 上传的视频urls
        val videoUrls = findViewById<GridImagesView>(R.id.grid_video).getUrls()
        // Without a video, videoUrl keeps its previous value, which is the empty default on the
        // first save.
        if (videoUrls.isNotEmpty()) {
            parameters["videoUrl"] = videoUrls[0]
        }
        // 成色部位
        val parts = ArrayList<String>()
        // Fixed order of the nine part checkboxes, so parts follows this order, not the order of
        // clicks.
        val box = arrayOf<CheckBox>(
            findViewById(R.id.p_checkbox1),
            findViewById(R.id.p_checkbox2),
            findViewById(R.id.p_checkbox3),
            findViewById(R.id.p_checkbox4),
            findViewById(R.id.p_checkbox5),
            findViewById(R.id.p_checkbox6),
            findViewById(R.id.p_checkbox7),
            findViewById(R.id.p_checkbox8),
            findViewById(R.id.p_checkbox9))
        for (i in box.indices) {
            if (box[i].isChecked) parts.add(box[i].text.toString())
        }
        if (parts.isNotEmpty()) {
            // Sent as the List's toString form, e.g. ticked boxes labelled A and C give "[A, C]";
            // with none ticked, parts keeps its previous value.
            parameters["parts"] = parts.toString()
        }
        // 备注
        parameters["remark"] = findViewById<EditText>(R.id.edit_remark).text.toString()

        // 提交网络请求
        NetWork.post(NetWork.baseUrl + "/adapter/android/assessWares/add", parameters, mapOf("token" to User.token), object : NetWorkCallback {
            override fun onSuccess(result: Any?) {
                showToast("提交成功")
                val intent = Intent()
                intent.putExtra("mess", "提交成功")
                // Result code 1 plus the "mess" extra is what the launching screen receives on
                // success.
                setResult(1, intent)
                finish()
            }

            override fun onError(err: String) {
            }
        })
    }

}
