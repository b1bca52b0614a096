/*
 * Collects a personal profile form: head icon, name, address, phone, both sides of an ID card,
 * both sides of a driving licence, and an optional business-licence photo set shown only when
 * yyzz_layout is visible. Picked images arrive through onActivityResult, which stores their local
 * paths in the fragment's fields and previews them in the matching layouts. Confirm validates the
 * form, then runs an upload chain: head icon to OSS, ID-card layout, driving-licence layout,
 * optional business licence, and finally requestUpdateInfo. After the ID-card layout, each step is
 * started from eventInfo by a PhotoSelectEvent tagged with this fragment's hash code. In user-info
 * mode the form is first filled from the server and locked once the account is authenticated.
 */
package vellanor.hzy.app.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import cn.luck.picture.lib.PictureSelector
import cn.luck.picture.lib.config.PictureConfig
import cn.luck.picture.lib.config.PictureMimeType

import vellanor.hzy.app.MainActivity
import vellanor.hzy.app.R

import hzy.app.networklibrary.basbean.PersonInfoBean
import hzy.app.networklibrary.basbean.PhotoListBean
import hzy.app.networklibrary.basbean.PhotoSelectEvent
import hzy.app.networklibrary.basbean.UpdateUserInfoEvent
import hzy.app.networklibrary.base.BaseFragment
import hzy.app.networklibrary.base.BasePermission
import hzy.app.networklibrary.base.BaseRequestUtil
import hzy.app.networklibrary.base.BaseResponse
import hzy.app.networklibrary.base.Constant
import hzy.app.networklibrary.base.HttpObserver
import hzy.app.networklibrary.util.AppUtil
import hzy.app.networklibrary.util.EventBusUtil
import hzy.app.networklibrary.util.LogUtil
import hzy.app.networklibrary.util.PermissionUtil
import hzy.app.networklibrary.util.StringUtil
import hzy.app.networklibrary.util.getUserId
import hzy.app.networklibrary.util.setHasBaseInfo
import hzy.app.networklibrary.util.showToast
import hzy.app.networklibrary.util.showToastCenterText
import hzy.app.networklibrary.view.EditTextApp
import hzy.app.networklibrary.view.HeaderWithViewLayout
import hzy.app.networklibrary.view.LayoutPhotoSelect
import hzy.app.networklibrary.view.LayoutPhotoUpload
import hzy.app.networklibrary.view.TextViewApp
import hzy.app.osslibrary.OSSUploadProgressCallback
import hzy.app.osslibrary.OSSUploadUtil

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *上传信息Fragment*/
class UploadInfoFragment : BaseFragment(){
    /**
     * Mode chosen through newInstance and read back in onCreate; it stays 0 (ENTRY_TYPE_BASE_INFO)
     * when no arguments are set.
     */
    private var entryType:Int = 0
    /**
     * Set from the server's isAuthentication == 1 in initViewData; it locks the text fields and
     * photo layouts and makes disallowEdit block the head icon click.
     */
    private var isDisallowEdit = false
    /**
     * Each image field holds either the server value or a local path from the picker; confirm only
     * checks that it is non-empty, never its form.
     */
    var headIconJust:String = ""
    var headIconBack:String = ""
    var headIconJustJsz:String = ""
    var headIconBackJsz:String = ""
    /**
     * Starts as a local path or server value; after a successful OSS upload it is replaced by the
     * uploaded fileName, which requestUpdateInfo then sends.
     */
    var headIcon:String = ""
    /**
     * Request codes for the driving-licence sides and the head icon; onActivityResult and
     * eventInfo route on them, next to the codes 1 and 2 handled for the ID card.
     */
    private var requestTypeJustJsz = 30
    private var requestTypeBackJsz = 31
    private var requestTypeHeadIcon = 32
    companion object {
        /**
         * Puts entryType into the arguments Bundle, which the framework keeps when it recreates
         * the fragment, so onCreate can read it back.
         */
        fun newInstance(entryType:Int): UploadInfoFragment {
            val fragment = UploadInfoFragment()
            val args = Bundle()
            args.putInt("entryType", entryType)
            fragment.arguments = args
            return fragment
        }

        //基本信息填写
        const val ENTRY_TYPE_BASE_INFO = 0
        //个人信息--上传资质证书
        const val ENTRY_TYPE_USER_INFO = 1
    }

    /**
     * Hands the base class root_layout as the view it asks for as its empty layout.
     */
    override fun getEmptyLayout(): View {
        return getMView()?.findViewById<LinearLayout>(R.id.root_layout) as LinearLayout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments entryType keeps its default of base-info mode.
        val bundle = getArguments()
        if(bundle != null){
            entryType = bundle.getInt("entryType")
        }
    }

    override fun clickBottomRefresh() {
        super.clickBottomRefresh()
        isInitRoot()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // This can fire before the view exists; the guard defers setup until initView has run, and
        // then the root layout is built only on the first visible call.
        if(!isInitView()){
            return
        }
        if(isVisibleToUser){//可见的状态
            if(isInitRoot()){//已经初始化了
                return
            }else{//没有初始化过
                initRootLayout()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Covers a fragment that is already visible when its view is created, because
        // setUserVisibleHint skipped setup while no view existed.
        if(isUserVisible()){//可见状态
            initRootLayout()
        }
        return getMView()
    }

    override fun onResume() {
        super.onResume()
        isInitRoot()
    }

    override fun getLayoutId(): Int {
        return R.layout.mine_fragment_upload_info
    }

    override fun initView(mView: View) {
        // The business-licence section starts hidden, so confirm and eventInfo skip
        // layout_photo_select unless something makes it visible.
        mView.findViewById<LinearLayout>(R.id.yyzz_layout).visibility = View.GONE
        // The ID-card layout gets no request codes here; onActivityResult treats codes 1 and 2 as
        // its front and back. The driving-licence layout is given 30 and 31.
        mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload)?.initData(mContext!!, R.drawable.default_placeholder,R.drawable.default_placeholder, this)
        mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload)?.renxiangmianTipText?.text = "上传身份证人像面"
        mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload)?.guohuimianTipText?.text = "上传身份证国徽面"
        mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload_jsz)?.initData(mContext!!, R.drawable.default_placeholder,R.drawable.default_placeholder, this, requestTypeJustJsz, requestTypeBackJsz)
        mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload_jsz)?.renxiangmianTipText?.text = "上传驾驶证正面"
        mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload_jsz)?.guohuimianTipText?.text = "上传驾驶证反面"
        initClickPhoto()
        // Sets up the phone field through AppUtil as a number field with 11 as its length.
        AppUtil.setNumberEdittext(mView.findViewById<EditTextApp>(R.id.lianxidianhua_text), 11)
        mView?.findViewById<TextViewApp>(R.id.confirm_text)?.setOnClickListener(object:View.OnClickListener{
            override fun onClick(v: View?) {
                if(AppUtil.isFastClick()) return
                var resultText:String
                // Checks run in this order and only the first gap is reported; for example, with a
                // head icon set but an empty name field, the toast shows the name field's hint
                // text.
                if(headIcon.isEmpty()){
                    resultText = "请上传头像"
                }else if(mView?.findViewById<EditTextApp>(R.id.xingming_text)?.text.isNullOrEmpty()){
                    resultText = mView?.findViewById<EditTextApp>(R.id.xingming_text)?.hint.toString()
                }else if(mView?.findViewById<EditTextApp>(R.id.jiatingzhuzhi_text)?.text.isNullOrEmpty()){
                    resultText = mView?.findViewById<EditTextApp>(R.id.jiatingzhuzhi_text)?.hint.toString()
                }else if(mView?.findViewById<EditTextApp>(R.id.lianxidianhua_text)?.text.isNullOrEmpty()){
                    resultText = mView?.findViewById<EditTextApp>(R.id.lianxidianhua_text)?.hint.toString()
                }else if(headIconJust.isEmpty()){
                    resultText = "请上传身份证人像面"
                }else if(headIconBack.isEmpty()){
                    resultText = "请上传身份证国徽面"
                }else if(headIconJustJsz.isEmpty()){
                    resultText = "请上传驾驶证正面"
                }else if(headIconBackJsz.isEmpty()){
                    resultText = "请上传驾驶证反面"
                } else if(mView?.findViewById<LinearLayout>(R.id.yyzz_layout)!!.visibility == View.VISIBLE){
                    if(mView?.findViewById<LayoutPhotoSelect>(R.id.layout_photo_select)!!.currentRealImgListSize > 0){
                        uploadPhoto(headIcon)
                        return
                    }else{
                        resultText = "请上传营业执照"
                    }
                }else{
                    // All fields are present, so the upload chain starts with the head icon.
                    uploadPhoto(headIcon)
                    return
                }
                mContext!!.showToast(resultText)
            }
        })
    }

    override fun initData() {
        // Only user-info mode loads existing data; base-info mode starts with a blank form.
        if(entryType == ENTRY_TYPE_USER_INFO){
            showEmptyLoading()
            requestData()
        }
    }

    override fun retry() {
        showEmptyLoading()
        requestData()
    }

    private fun requestData(){
        // Fetches the current user's info; on success the base class's common handling runs first,
        // then the form is filled. A null data leaves the form unchanged.
        BaseRequestUtil.requestApiEntity(BaseRequestUtil.getHttpApi().userInfo(getUserId(mContext!!)), mContext!!, this, object : HttpObserver<PersonInfoBean>(mContext!!) {
            override fun next(t: BaseResponse<PersonInfoBean>) {
                BaseRequestUtil.nextInfoCommon(mContext!!, this@UploadInfoFragment, null)
                t.data?.let { initViewData(it) }
            }
            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(mContext!!, this@UploadInfoFragment, errorInfo, null)
            }
        })
    }

    /**不允许编辑
     * true(不允许编辑)*/
    private fun disallowEdit():Boolean{
        // Returns true and shows a toast when the info has passed review, so callers can abort
        // their edit action.
        if(isDisallowEdit){
            mContext!!.showToast("信息已审核通过，不可修改")
            return true
        }
        return false
    }

    private fun initViewData(info: PersonInfoBean){
        // An authenticated account (isAuthentication == 1) makes every field and photo layout
        // read-only.
        isDisallowEdit = info.isAuthentication == 1
        // Null or empty server values become "", so the confirm checks treat them as not yet
        // uploaded.
        headIcon = if(info.headIcon.isNullOrEmpty()) "" else info.headIcon as String
        mView?.findViewById<HeaderWithViewLayout>(R.id.header_view_layout)?.setHeadIcon(headIcon)
        val xingming = if(info.nickname.isNullOrEmpty()) "" else info.nickname as String
        mView?.findViewById<EditTextApp>(R.id.xingming_text)?.setText(xingming)
        // Places the cursor after the restored text.
        mView?.findViewById<EditTextApp>(R.id.xingming_text)?.setSelection(xingming.length)
        mView?.findViewById<EditTextApp>(R.id.xingming_text)?.isEnabled = !isDisallowEdit
        val dizhi = if(info.address.isNullOrEmpty()) "" else info.address as String
        mView?.findViewById<EditTextApp>(R.id.jiatingzhuzhi_text)?.setText(dizhi)
        mView?.findViewById<EditTextApp>(R.id.jiatingzhuzhi_text)?.setSelection(dizhi.length)
        mView?.findViewById<EditTextApp>(R.id.jiatingzhuzhi_text)?.isEnabled = !isDisallowEdit
        val dianhua = if(info.tel.isNullOrEmpty()) "" else info.tel as String
        mView?.findViewById<EditTextApp>(R.id.lianxidianhua_text)?.setText(dianhua)
        mView?.findViewById<EditTextApp>(R.id.lianxidianhua_text)?.setSelection(dianhua.length)
        mView?.findViewById<EditTextApp>(R.id.lianxidianhua_text)?.isEnabled = !isDisallowEdit

        headIconJust = if(info.cardFront.isNullOrEmpty()) "" else info.cardFront as String
        headIconBack = if(info.cardBack.isNullOrEmpty()) "" else info.cardBack as String
        // The previews are filled first, then the layout is locked or unlocked to match
        // isDisallowEdit.
        mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload)?.setData(headIconJust, headIconBack)
        mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload)?.setDisallowEdit(isDisallowEdit)
        headIconJustJsz = if(info.driveCertificateMain.isNullOrEmpty()) "" else info.driveCertificateMain as String
        headIconBackJsz = if(info.driveCertificateVice.isNullOrEmpty()) "" else info.driveCertificateVice as String
        mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload_jsz)?.setData(headIconJustJsz, headIconBackJsz)
        mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload_jsz)?.setDisallowEdit(isDisallowEdit)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or a missing Intent is ignored, so the stored paths stay as they were.
        if (data != null && resultCode == Activity.RESULT_OK) {
            // Each selected item becomes a PhotoListBean, and the list replaces the
            // business-licence layout's current content.
            if(requestCode == PictureConfig.CHOOSE_REQUEST){//营业执照
                val selectList = PictureSelector.obtainMultipleResult(data)
                val list = ArrayList<PhotoListBean>()
                for(item in selectList){
                    val bean = PhotoListBean()
                    bean.photoPath = item.path
                    list.add(bean)
                }
                mView?.findViewById<LayoutPhotoSelect>(R.id.layout_photo_select)?.setData(mContext!!, list, null)
            }else if(requestCode == 1){//上传身份证 正面
                val selectList = PictureSelector.obtainMultipleResult(data)
                // The picker runs in single-selection mode, so only the first result is used.
                headIconJust = selectList[0].path
                mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload)?.setData(headIconJust, headIconBack)
            }else if(requestCode == 2){//上传身份证反面
                val selectList = PictureSelector.obtainMultipleResult(data)
                headIconBack = selectList[0].path
                mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload)?.setData(headIconJust, headIconBack)
            }else if(requestCode == requestTypeJustJsz){//上传驾驶证正面
                val selectList = PictureSelector.obtainMultipleResult(data)
                headIconJustJsz = selectList[0].path
                mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload_jsz)?.setData(headIconJustJsz, headIconBackJsz)
            }else if(requestCode == requestTypeBackJsz){//上传驾驶证反面
                val selectList = PictureSelector.obtainMultipleResult(data)
                headIconBackJsz = selectList[0].path
                mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload_jsz)?.setData(headIconJustJsz, headIconBackJsz)
            }else if(requestCode == requestTypeHeadIcon){//上传用户头像
                val selectList = PictureSelector.obtainMultipleResult(data)
                headIcon = selectList[0].path
                mView?.findViewById<HeaderWithViewLayout>(R.id.header_view_layout)?.setHeadIcon(headIcon)
            }
        }
    }

    private fun initClickPhoto(){
        // Shows the upload placeholder until initViewData or a pick sets a real head icon.
        mView?.findViewById<HeaderWithViewLayout>(R.id.header_view_layout)?.setHeadIcon(R.drawable.zc_sctx)
        mView?.findViewById<HeaderWithViewLayout>(R.id.header_view_layout)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if(AppUtil.isFastClick()) return
                // A reviewed account cannot change its head icon.
                if(disallowEdit()) return
                initPictureSelector(requestTypeHeadIcon)
            }
        })
    }

    private fun initPictureSelector(requestCode:Int){
        // Asks for storage read and write permission first; only once it is granted does the
        // gallery open, and the pick returns through onActivityResult with the given requestCode.
        // Both kinds of denial show the same explanation dialog.
        StringUtil.requestPermissions(mContext!!, object : BasePermission {
            override fun grantPermission(name: String) {
                PictureSelector.create(this@UploadInfoFragment)
                        .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .theme(R.style.picture_QQ_style)//主题样式设置
                        .selectionMode(PictureConfig.SINGLE)
                        .previewImage(true)
                        .imageSpanCount(3)//每行显示个数
                        .isCamera(true)// 是否显示拍照按钮
                        .isGif(false)// 是否显示gif图片
                        .isZoomAnim(true)// 图片列表点击 缩放效果
                        .enableCrop(false)//裁剪
                        .freeStyleCropEnabled(true)//裁剪框拖动
                        .showCropFrame(true)//是否显示裁切的边框
                        .showCropGrid(false)//是否显示裁切的网格线
                        .compress(false)//开启压缩
                        .synOrAsy(true)//同步 or 异步压缩
                        .minimumCompressSize(100)// 小于100kb的图片不压缩
                        .forResult(requestCode)//结果回调onActivityResult code
            }

            override fun deniedAskPermission(name: String) {
                PermissionUtil.showPermissionDialog(mContext, getString(R.string.duxie_quxian_jujue_tip_text))
            }

            override fun deniedNoAskPermission(name: String) {
                PermissionUtil.showPermissionDialog(mContext, getString(R.string.duxie_quxian_jujue_tip_text))
            }

        }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
    }
    //*****************************************************上传图片*****************************************************

    fun uploadPhoto(imageUrl:String) {
        mContext!!.showDialogLoading(true)
        // An empty URL counts as remote, so it skips the OSS upload and the chain goes straight to
        // the ID-card layout.
        var isHttpUrlImg = false
        if(imageUrl.isEmpty()){
            isHttpUrlImg = true
        }else{
            // Case is ignored, so "HTTP…" also counts as remote, while a local file path does not.
            isHttpUrlImg = imageUrl.startsWith("http",true)
        }
        if(!isHttpUrlImg){
            // Uploads the local head icon. On success headIcon becomes the uploaded fileName and
            // the ID-card layout starts its upload. On failure the loading dialog is closed, a
            // toast is shown and the chain stops there.
            OSSUploadUtil.uploadOss(mContext, imageUrl, Constant.DIR_IMG, object : OSSUploadProgressCallback {
                override fun onSuccess(fileName: String, filePath: String) {
                    LogUtil.show("====fileName=====" + fileName + "=======filePath=======" + filePath + "========" + Thread.currentThread().name, this@UploadInfoFragment)
                    headIcon = fileName
                    mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload)?.requestUploadPhoto(mContext!!, this@UploadInfoFragment)
                }

                override fun onFail() {
                    LogUtil.show("========" + Thread.currentThread().name, this@UploadInfoFragment)
                    mContext!!.showDialogLoading(false)
                    mContext!!.showToast("上传图片失败")
                }

                override fun onUploading(current: Int, currentSize: String, totalSize: String) {
                    LogUtil.show("=======current=======" + current + "===========currentSize======" + currentSize + "==========totalSize=======" + totalSize + "========" + Thread.currentThread().name, this@UploadInfoFragment)
                }

            })
            return
        }
        // The head icon is already remote, so its upload is skipped and the chain continues at the
        // ID-card layout.
        mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload)?.requestUploadPhoto(mContext!!, this)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun eventInfo(event: PhotoSelectEvent){
        // Only events tagged with this fragment's hash code are handled, so events meant for other
        // instances are ignored.
        if(event.eventType == this.hashCode().toString()){
            if(event.requestCode == PictureConfig.CHOOSE_REQUEST){//营业执照
                requestUpdateInfo()
            }else if(event.requestCode == 1){//上传身份证正面成功
                // Once the ID-card step reports success, the driving-licence layout uploads next.
                mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload_jsz)?.requestUploadPhoto(mContext!!, this)
            }else if(event.requestCode == requestTypeJustJsz){//上传驾驶证正面成功
                // After the driving licence, the business licence uploads only if its section is
                // visible; otherwise the form is submitted at once.
                if(mView?.findViewById<LinearLayout>(R.id.yyzz_layout)!!.visibility == View.VISIBLE){//上传营业执照
                    mView?.findViewById<LayoutPhotoSelect>(R.id.layout_photo_select)?.requestUploadPhoto(mContext!!, this)
                }else{//直接上传信息
                    requestUpdateInfo()
                }
            }
        }
    }

    /**
     * Sends the form. The card images come from the layouts' own headIconJust and headIconBack
     * properties, not from this fragment's fields. The last argument is 1 only in base-info mode
     * and null otherwise.
     */
    private fun requestUpdateInfo(){
        mContext!!.showDialogLoading(true)
        BaseRequestUtil.requestApiString(BaseRequestUtil.getHttpApi().updateBaseInfoDj(getUserId(mContext!!), headIcon, mView?.findViewById<EditTextApp>(R.id.xingming_text)?.text.toString(), mView?.findViewById<EditTextApp>(R.id.jiatingzhuzhi_text)?.text.toString(), mView?.findViewById<EditTextApp>(R.id.lianxidianhua_text)?.text.toString(), mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload)?.headIconJust, mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload)?.headIconBack, mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload_jsz)?.headIconJust, mView?.findViewById<LayoutPhotoUpload>(R.id.layout_photo_upload_jsz)?.headIconBack, if(entryType == ENTRY_TYPE_BASE_INFO) 1 else null), mContext!!, this, object : HttpObserver<String>(mContext!!) {
            override fun next(t: BaseResponse<String>) {
                // On success the base-info flag is set to 1, the server message is shown,
                // listeners are told to refresh user info, and the main screen is opened.
                BaseRequestUtil.nextInfoCommon(mContext!!, this@UploadInfoFragment, null, 1)
                setHasBaseInfo(mContext!!,1)
                mContext!!.showToastCenterText(t.msg)
                val event = UpdateUserInfoEvent()
                // Listeners can tell from this tag that the update came from the upload-info
                // screen.
                event.eventType = UploadInfoActivity::class.java.name
                EventBusUtil.post(event)
                MainActivity.newInstance(mContext!!)
            }

            override fun error(errorInfo: String?) {
                BaseRequestUtil.errorInfoCommon(mContext!!, this@UploadInfoFragment, errorInfo, null, 1)
            }
        })
    }


    override fun onDestroy() {
        super.onDestroy()
    }
}
