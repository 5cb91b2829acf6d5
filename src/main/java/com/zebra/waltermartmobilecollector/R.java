package com.zebra.waltermartmobilecollector;

/** Application-specific resource IDs (strings, drawables, color resources) grouped by type.
 */

public final class R {

	private R() {}
	public static final class color {
		private color() {}
		/** 0x7f050021 */
		public static final int black = 0x7f050021;
		/** 0x7f050030 */
		public static final int dark_green = 0x7f050030;
		/** 0x7f05005f */
		public static final int gray = 0x7f05005f;
		/** 0x7f050060 */
		public static final int green = 0x7f050060;
		/** 0x7f050063 */
		public static final int ic_am_background = 0x7f050063;
		/** 0x7f050064 */
		public static final int ic_back_background = 0x7f050064;
		/** 0x7f050065 */
		public static final int ic_cfc_background = 0x7f050065;
		/** 0x7f050066 */
		public static final int ic_clear_background = 0x7f050066;
		/** 0x7f050067 */
		public static final int ic_logo_background = 0x7f050067;
		/** 0x7f050068 */
		public static final int ic_mf_background = 0x7f050068;
		/** 0x7f050069 */
		public static final int ic_pcheck_background = 0x7f050069;
		/** 0x7f05006a */
		public static final int ic_pcount_background = 0x7f05006a;
		/** 0x7f05006b */
		public static final int ic_po_background = 0x7f05006b;
		/** 0x7f05006c */
		public static final int ic_report_background = 0x7f05006c;
		/** 0x7f05006d */
		public static final int ic_rtv1_background = 0x7f05006d;
		/** 0x7f05006e */
		public static final int ic_rtv_background = 0x7f05006e;
		/** 0x7f05006f */
		public static final int ic_scan_background = 0x7f05006f;
		/** 0x7f050070 */
		public static final int ic_send_background = 0x7f050070;
		/** 0x7f050071 */
		public static final int ic_st_background = 0x7f050071;
		/** 0x7f050072 */
		public static final int ic_sync_background = 0x7f050072;
		/** 0x7f050073 */
		public static final int ic_update_background = 0x7f050073;
		/** 0x7f050074 */
		public static final int ic_view_background = 0x7f050074;
		/** 0x7f050075 */
		public static final int label = 0x7f050075;
		/** 0x7f05030b */
		public static final int purple_200 = 0x7f05030b;
		/** 0x7f05030c */
		public static final int purple_500 = 0x7f05030c;
		/** 0x7f05030d */
		public static final int purple_700 = 0x7f05030d;
		/** 0x7f05030e */
		public static final int red = 0x7f05030e;
		/** 0x7f05031b */
		public static final int teal_200 = 0x7f05031b;
		/** 0x7f05031c */
		public static final int teal_700 = 0x7f05031c;
		/** 0x7f05031f */
		public static final int white = 0x7f05031f;
	}
	public static final class drawable {
		private drawable() {}
		/** 0x7f07007a */
		public static final int bg_list_item = 0x7f07007a;
		/** 0x7f070088 */
		public static final int dialog_scrollable_list = 0x7f070088;
		/** 0x7f070092 */
		public static final int ic_close = 0x7f070092;
		/** 0x7f070093 */
		public static final int ic_connection = 0x7f070093;
		/** 0x7f070094 */
		public static final int ic_download = 0x7f070094;
		/** 0x7f070096 */
		public static final int ic_launcher_background = 0x7f070096;
		/** 0x7f070097 */
		public static final int ic_launcher_foreground = 0x7f070097;
		/** 0x7f07009f */
		public static final int ic_resume = 0x7f07009f;
		/** 0x7f0700a0 */
		public static final int ic_rtv_background = 0x7f0700a0;
		/** 0x7f0700a2 */
		public static final int ic_transfer = 0x7f0700a2;
		/** 0x7f0700a3 */
		public static final int item_dialog_list = 0x7f0700a3;
	}

	public static final class id {
		private id() {}
		/** 0x7f080062 */
		public static final int btn435 = 0x7f080062;
		/** 0x7f080063 */
		public static final int btnAM = 0x7f080063;
		/** 0x7f080064 */
		public static final int btnAdd = 0x7f080064;
		/** 0x7f080065 */
		public static final int btnAllocateTransfer = 0x7f080065;
		/** 0x7f080066 */
		public static final int btnArchive = 0x7f080066;
		/** 0x7f080067 */
		public static final int btnBack = 0x7f080067;
		/** 0x7f080068 */
		public static final int btnCancel = 0x7f080068;
		/** 0x7f080069 */
		public static final int btnCancelW = 0x7f080069;
		/** 0x7f08006a */
		public static final int btnCheck = 0x7f08006a;
		/** 0x7f08006b */
		public static final int btnCheckConnection = 0x7f08006b;
		/** 0x7f08006c */
		public static final int btnClear = 0x7f08006c;
		/** 0x7f08006d */
		public static final int btnClearData = 0x7f08006d;
		/** 0x7f08006e */
		public static final int btnClose = 0x7f08006e;
		/** 0x7f08006f */
		public static final int btnConfirmationCancel = 0x7f08006f;
		/** 0x7f080070 */
		public static final int btnConfirmationOk = 0x7f080070;
		/** 0x7f080071 */
		public static final int btnContinues = 0x7f080071;
		/** 0x7f080072 */
		public static final int btnCreateTransfer = 0x7f080072;
		/** 0x7f080073 */
		public static final int btnDSCancel = 0x7f080073;
		/** 0x7f080074 */
		public static final int btnDashboard = 0x7f080074;
		/** 0x7f080075 */
		public static final int btnDelete = 0x7f080075;
		/** 0x7f080076 */
		public static final int btnDownload = 0x7f080076;
		/** 0x7f080077 */
		public static final int btnFirstFile = 0x7f080077;
		/** 0x7f080078 */
		public static final int btnGenerate = 0x7f080078;
		/** 0x7f080079 */
		public static final int btnHome = 0x7f080079;
		/** 0x7f08007a */
		public static final int btnHome2 = 0x7f08007a;
		/** 0x7f08007b */
		public static final int btnImport = 0x7f08007b;
		/** 0x7f08007c */
		public static final int btnLogin = 0x7f08007c;
		/** 0x7f08007d */
		public static final int btnMP2 = 0x7f08007d;
		/** 0x7f08007e */
		public static final int btnMPO = 0x7f08007e;
		/** 0x7f08007f */
		public static final int btnManualInput = 0x7f08007f;
		/** 0x7f080080 */
		public static final int btnMatchTransfer = 0x7f080080;
		/** 0x7f080081 */
		public static final int btnMatched = 0x7f080081;
		/** 0x7f080082 */
		public static final int btnMenu = 0x7f080082;
		/** 0x7f080083 */
		public static final int btnNext = 0x7f080083;
		/** 0x7f080084 */
		public static final int btnOffline = 0x7f080084;
		/** 0x7f080085 */
		public static final int btnOnline = 0x7f080085;
		/** 0x7f080086 */
		public static final int btnPC = 0x7f080086;
		/** 0x7f080087 */
		public static final int btnPCK = 0x7f080087;
		/** 0x7f080088 */
		public static final int btnPO = 0x7f080088;
		/** 0x7f080089 */
		public static final int btnPas3Cancel = 0x7f080089;
		/** 0x7f08008a */
		public static final int btnPas3Save = 0x7f08008a;
		/** 0x7f08008b */
		public static final int btnPerCase = 0x7f08008b;
		/** 0x7f08008c */
		public static final int btnPerPiece = 0x7f08008c;
		/** 0x7f08008d */
		public static final int btnPoModeCancel = 0x7f08008d;
		/** 0x7f08008e */
		public static final int btnPrev = 0x7f08008e;
		/** 0x7f08008f */
		public static final int btnPrintPickedList = 0x7f08008f;
		/** 0x7f080090 */
		public static final int btnRTV = 0x7f080090;
		/** 0x7f080091 */
		public static final int btnReceiveTransfer = 0x7f080091;
		/** 0x7f080092 */
		public static final int btnReport = 0x7f080092;
		/** 0x7f080093 */
		public static final int btnReset = 0x7f080093;
		/** 0x7f080094 */
		public static final int btnResume = 0x7f080094;
		/** 0x7f080095 */
		public static final int btnSSH = 0x7f080095;
		/** 0x7f080096 */
		public static final int btnST = 0x7f080096;
		/** 0x7f080097 */
		public static final int btnSave = 0x7f080097;
		/** 0x7f080098 */
		public static final int btnSaveAll = 0x7f080098;
		/** 0x7f080099 */
		public static final int btnSaveConfig = 0x7f080099;
		/** 0x7f08009a */
		public static final int btnSaveW = 0x7f08009a;
		/** 0x7f08009b */
		public static final int btnScan = 0x7f08009b;
		/** 0x7f08009c */
		public static final int btnSecondFile = 0x7f08009c;
		/** 0x7f08009d */
		public static final int btnSend = 0x7f08009d;
		/** 0x7f08009e */
		public static final int btnSendData = 0x7f08009e;
		/** 0x7f08009f */
		public static final int btnShipTransfer = 0x7f08009f;
		/** 0x7f0800a0 */
		public static final int btnStart = 0x7f0800a0;
		/** 0x7f0800a1 */
		public static final int btnStartScanning = 0x7f0800a1;
		/** 0x7f0800a2 */
		public static final int btnStockCount = 0x7f0800a2;
		/** 0x7f0800a3 */
		public static final int btnSub = 0x7f0800a3;
		/** 0x7f0800a4 */
		public static final int btnSync = 0x7f0800a4;
		/** 0x7f0800a5 */
		public static final int btnSyncFile = 0x7f0800a5;
		/** 0x7f0800a6 */
		public static final int btnTransferIn = 0x7f0800a6;
		/** 0x7f0800a7 */
		public static final int btnTransferOut = 0x7f0800a7;
		/** 0x7f0800a8 */
		public static final int btnUnmatched = 0x7f0800a8;
		/** 0x7f0800a9 */
		public static final int btnUpdate = 0x7f0800a9;
		/** 0x7f0800aa */
		public static final int btnUpdateLocation = 0x7f0800aa;
		/** 0x7f0800ab */
		public static final int btnUpdateParentChild = 0x7f0800ab;
		/** 0x7f0800ac */
		public static final int btnUploadItemMF = 0x7f0800ac;
		/** 0x7f0800ad */
		public static final int btnUploadStoreMF = 0x7f0800ad;
		/** 0x7f0800ae */
		public static final int btnUploadTransferMF = 0x7f0800ae;
		/** 0x7f0800af */
		public static final int btnView = 0x7f0800af;
		/** 0x7f0800b0 */
		public static final int btnWithdrawal = 0x7f0800b0;
		/** 0x7f0800b1 */
		public static final int button = 0x7f0800b1;
		/** 0x7f0800b2 */
		public static final int button10 = 0x7f0800b2;
		/** 0x7f0800b3 */
		public static final int button11 = 0x7f0800b3;
		/** 0x7f0800b4 */
		public static final int button12 = 0x7f0800b4;
		/** 0x7f0800b5 */
		public static final int button13 = 0x7f0800b5;
		/** 0x7f0800b6 */
		public static final int button14 = 0x7f0800b6;
		/** 0x7f0800b7 */
		public static final int button15 = 0x7f0800b7;
		/** 0x7f0800b8 */
		public static final int button16 = 0x7f0800b8;
		/** 0x7f0800b9 */
		public static final int button17 = 0x7f0800b9;
		/** 0x7f0800ba */
		public static final int button18 = 0x7f0800ba;
		/** 0x7f0800bb */
		public static final int button19 = 0x7f0800bb;
		/** 0x7f0800bc */
		public static final int button2 = 0x7f0800bc;
		/** 0x7f0800bd */
		public static final int button20 = 0x7f0800bd;
		/** 0x7f0800be */
		public static final int button21 = 0x7f0800be;
		/** 0x7f0800bf */
		public static final int button22 = 0x7f0800bf;
		/** 0x7f0800c0 */
		public static final int button23 = 0x7f0800c0;
		/** 0x7f0800c1 */
		public static final int button3 = 0x7f0800c1;
		/** 0x7f0800c2 */
		public static final int button4 = 0x7f0800c2;
		/** 0x7f0800c3 */
		public static final int button5 = 0x7f0800c3;
		/** 0x7f0800c4 */
		public static final int button6 = 0x7f0800c4;
		/** 0x7f0800c5 */
		public static final int button7 = 0x7f0800c5;
		/** 0x7f0800c6 */
		public static final int button8 = 0x7f0800c6;
		/** 0x7f0800c7 */
		public static final int button9 = 0x7f0800c7;
		/** 0x7f0800c8 */
		public static final int buttonFlow = 0x7f0800c8;
		/** 0x7f0800d8 */
		public static final int chkCase = 0x7f0800d8;
		/** 0x7f0800d9 */
		public static final int chkPiece = 0x7f0800d9;
		/** 0x7f0800e5 */
		public static final int constraintLayout = 0x7f0800e5;
		/** 0x7f0800fa */
		public static final int desc = 0x7f0800fa;
		/** 0x7f080100 */
		public static final int details = 0x7f080100;
		/** 0x7f080101 */
		public static final int detailsLayout = 0x7f080101;
		/** 0x7f08011a */
		public static final int edtInstruction = 0x7f08011a;
		/** 0x7f08011b */
		public static final int edtName = 0x7f08011b;
		/** 0x7f08011c */
		public static final int edtPassword = 0x7f08011c;
		/** 0x7f08011d */
		public static final int edtSI = 0x7f08011d;
		/** 0x7f08011e */
		public static final int edtTxtConfirmationPassword = 0x7f08011e;
		/** 0x7f08011f */
		public static final int edtTxtConfirmationUsername = 0x7f08011f;
		/** 0x7f080120 */
		public static final int edtTxtDec = 0x7f080120;
		/** 0x7f080121 */
		public static final int edtTxtFTPPassword = 0x7f080121;
		/** 0x7f080122 */
		public static final int edtTxtFTPUser = 0x7f080122;
		/** 0x7f080123 */
		public static final int edtTxtIP = 0x7f080123;
		/** 0x7f080124 */
		public static final int edtTxtMMSIP = 0x7f080124;
		/** 0x7f080125 */
		public static final int edtTxtMMSPassword = 0x7f080125;
		/** 0x7f080126 */
		public static final int edtTxtMMSPath = 0x7f080126;
		/** 0x7f080127 */
		public static final int edtTxtMMSUser = 0x7f080127;
		/** 0x7f080128 */
		public static final int edtTxtPO = 0x7f080128;
		/** 0x7f080129 */
		public static final int edtTxtPas3Qty = 0x7f080129;
		/** 0x7f08012a */
		public static final int edtTxtPassword = 0x7f08012a;
		/** 0x7f08012b */
		public static final int edtTxtQty = 0x7f08012b;
		/** 0x7f08012c */
		public static final int edtTxtQtyW = 0x7f08012c;
		/** 0x7f08012d */
		public static final int edtTxtSI = 0x7f08012d;
		/** 0x7f08012e */
		public static final int edtTxtSearch = 0x7f08012e;
		/** 0x7f08012f */
		public static final int edtTxtStore = 0x7f08012f;
		/** 0x7f080130 */
		public static final int edtTxtUsername = 0x7f080130;
		/** 0x7f080131 */
		public static final int edtUsername = 0x7f080131;
		/** 0x7f080134 */
		public static final int emptyFiles = 0x7f080134;
		/** 0x7f080139 */
		public static final int etHost = 0x7f080139;
		/** 0x7f08013a */
		public static final int etPort = 0x7f08013a;
		/** 0x7f08013f */
		public static final int filepath = 0x7f08013f;
		/** 0x7f080144 */
		public static final int firstFile = 0x7f080144;
		/** 0x7f080159 */
		public static final int hdrBarcode = 0x7f080159;
		/** 0x7f08015a */
		public static final int hdrQty = 0x7f08015a;
		/** 0x7f08015b */
		public static final int hdrSku = 0x7f08015b;
		/** 0x7f08016d */
		public static final int instruction = 0x7f08016d;
		/** 0x7f080175 */
		public static final int layout = 0x7f080175;
		/** 0x7f080176 */
		public static final int lblControl = 0x7f080176;
		/** 0x7f080177 */
		public static final int lblDate = 0x7f080177;
		/** 0x7f080178 */
		public static final int lblFromStore = 0x7f080178;
		/** 0x7f080179 */
		public static final int lblInstruction = 0x7f080179;
		/** 0x7f08017a */
		public static final int lblMode = 0x7f08017a;
		/** 0x7f08017b */
		public static final int lblNumber = 0x7f08017b;
		/** 0x7f08017c */
		public static final int lblStore = 0x7f08017c;
		/** 0x7f08017d */
		public static final int lblToStore = 0x7f08017d;
		/** 0x7f08017e */
		public static final int lblTotalBox = 0x7f08017e;
		/** 0x7f08017f */
		public static final int lblTotalPcs = 0x7f08017f;
		/** 0x7f080180 */
		public static final int lblTotalQty = 0x7f080180;
		/** 0x7f080181 */
		public static final int lblTotalSku = 0x7f080181;
		/** 0x7f080182 */
		public static final int lblTrf = 0x7f080182;
		/** 0x7f080183 */
		public static final int lblUser = 0x7f080183;
		/** 0x7f08018a */
		public static final int linearLayout = 0x7f08018a;
		/** 0x7f08018b */
		public static final int listContainer = 0x7f08018b;
		/** 0x7f08018f */
		public static final int main = 0x7f08018f;
		/** 0x7f080190 */
		public static final int mainLayout = 0x7f080190;
		/** 0x7f080193 */
		public static final int matchHeader = 0x7f080193;
		/** 0x7f0801cd */
		public static final int name = 0x7f0801cd;
		/** 0x7f0801ce */
		public static final int nav_logout = 0x7f0801ce;
		/** 0x7f0801cf */
		public static final int nav_settings = 0x7f0801cf;
		/** 0x7f0801d0 */
		public static final int nav_update_profile = 0x7f0801d0;
		/** 0x7f0801d1 */
		public static final int nav_users = 0x7f0801d1;
		/** 0x7f0801f5 */
		public static final int outdated = 0x7f0801f5;
		/** 0x7f080203 */
		public static final int perCase = 0x7f080203;
		/** 0x7f080204 */
		public static final int perPiece = 0x7f080204;
		/** 0x7f080207 */
		public static final int po = 0x7f080207;
		/** 0x7f08020b */
		public static final int prgb = 0x7f08020b;
		/** 0x7f08020e */
		public static final int qty = 0x7f08020e;
		/** 0x7f080210 */
		public static final int radioGroup = 0x7f080210;
		/** 0x7f080212 */
		public static final int rbSSH = 0x7f080212;
		/** 0x7f080213 */
		public static final int rbTelnet = 0x7f080213;
		/** 0x7f080214 */
		public static final int rbWDS = 0x7f080214;
		/** 0x7f080215 */
		public static final int rbWMS = 0x7f080215;
		/** 0x7f080216 */
		public static final int reason = 0x7f080216;
		/** 0x7f080218 */
		public static final int recyclerView = 0x7f080218;
		/** 0x7f080219 */
		public static final int reportHeader = 0x7f080219;
		/** 0x7f08021c */
		public static final int rgType = 0x7f08021c;
		/** 0x7f080221 */
		public static final int role = 0x7f080221;
		/** 0x7f080224 */
		public static final int rvCount = 0x7f080224;
		/** 0x7f080225 */
		public static final int rvHeader = 0x7f080225;
		/** 0x7f080226 */
		public static final int rvItems = 0x7f080226;
		/** 0x7f080227 */
		public static final int rvSKUCount = 0x7f080227;
		/** 0x7f080231 */
		public static final int scrollView2 = 0x7f080231;
		/** 0x7f08023d */
		public static final int secondFile = 0x7f08023d;
		/** 0x7f080241 */
		public static final int settingsPanel = 0x7f080241;
		/** 0x7f080248 */
		public static final int si = 0x7f080248;
		/** 0x7f080249 */
		public static final int siNum = 0x7f080249;
		/** 0x7f08024d */
		public static final int sku = 0x7f08024d;
		/** 0x7f080254 */
		public static final int space = 0x7f080254;
		/** 0x7f080255 */
		public static final int space2 = 0x7f080255;
		/** 0x7f080256 */
		public static final int space3 = 0x7f080256;
		/** 0x7f080259 */
		public static final int spinner = 0x7f080259;
		/** 0x7f08025a */
		public static final int spinnerControl = 0x7f08025a;
		/** 0x7f08025b */
		public static final int spinnerReason = 0x7f08025b;
		/** 0x7f08025c */
		public static final int spinnerRole = 0x7f08025c;
		/** 0x7f08025d */
		public static final int spinnerStore = 0x7f08025d;
		/** 0x7f08025e */
		public static final int spinnerTrf = 0x7f08025e;
		/** 0x7f080274 */
		public static final int syncFileRecyclerView = 0x7f080274;
		/** 0x7f080283 */
		public static final int terminalContainer = 0x7f080283;
		/** 0x7f080284 */
		public static final int terminalKeyboard = 0x7f080284;
		/** 0x7f080285 */
		public static final int terminalView = 0x7f080285;
		/** 0x7f080288 */
		public static final int text9 = 0x7f080288;
		/** 0x7f08028e */
		public static final int textVi6ew = 0x7f08028e;
		/** 0x7f08028f */
		public static final int textVie6 = 0x7f08028f;
		/** 0x7f080290 */
		public static final int textView = 0x7f080290;
		/** 0x7f080291 */
		public static final int textView10 = 0x7f080291;
		/** 0x7f080292 */
		public static final int textView11 = 0x7f080292;
		/** 0x7f080293 */
		public static final int textView12 = 0x7f080293;
		/** 0x7f080294 */
		public static final int textView13 = 0x7f080294;
		/** 0x7f080295 */
		public static final int textView14 = 0x7f080295;
		/** 0x7f080296 */
		public static final int textView15 = 0x7f080296;
		/** 0x7f080297 */
		public static final int textView16 = 0x7f080297;
		/** 0x7f080298 */
		public static final int textView17 = 0x7f080298;
		/** 0x7f080299 */
		public static final int textView18 = 0x7f080299;
		/** 0x7f08029a */
		public static final int textView19 = 0x7f08029a;
		/** 0x7f08029b */
		public static final int textView2 = 0x7f08029b;
		/** 0x7f08029c */
		public static final int textView20 = 0x7f08029c;
		/** 0x7f08029d */
		public static final int textView21 = 0x7f08029d;
		/** 0x7f08029e */
		public static final int textView22 = 0x7f08029e;
		/** 0x7f08029f */
		public static final int textView23 = 0x7f08029f;
		/** 0x7f0802a0 */
		public static final int textView24 = 0x7f0802a0;
		/** 0x7f0802a1 */
		public static final int textView25 = 0x7f0802a1;
		/** 0x7f0802a2 */
		public static final int textView256 = 0x7f0802a2;
		/** 0x7f0802a3 */
		public static final int textView26 = 0x7f0802a3;
		/** 0x7f0802a4 */
		public static final int textView27 = 0x7f0802a4;
		/** 0x7f0802a5 */
		public static final int textView28 = 0x7f0802a5;
		/** 0x7f0802a6 */
		public static final int textView29 = 0x7f0802a6;
		/** 0x7f0802a7 */
		public static final int textView3 = 0x7f0802a7;
		/** 0x7f0802a8 */
		public static final int textView30 = 0x7f0802a8;
		/** 0x7f0802a9 */
		public static final int textView31 = 0x7f0802a9;
		/** 0x7f0802aa */
		public static final int textView32 = 0x7f0802aa;
		/** 0x7f0802ab */
		public static final int textView33 = 0x7f0802ab;
		/** 0x7f0802ac */
		public static final int textView34 = 0x7f0802ac;
		/** 0x7f0802ad */
		public static final int textView36 = 0x7f0802ad;
		/** 0x7f0802ae */
		public static final int textView37 = 0x7f0802ae;
		/** 0x7f0802af */
		public static final int textView39 = 0x7f0802af;
		/** 0x7f0802b0 */
		public static final int textView4 = 0x7f0802b0;
		/** 0x7f0802b1 */
		public static final int textView5 = 0x7f0802b1;
		/** 0x7f0802b2 */
		public static final int textView6 = 0x7f0802b2;
		/** 0x7f0802b3 */
		public static final int textView7 = 0x7f0802b3;
		/** 0x7f0802b4 */
		public static final int textView8 = 0x7f0802b4;
		/** 0x7f0802b5 */
		public static final int textView9 = 0x7f0802b5;
		/** 0x7f0802b6 */
		public static final int textViewSI = 0x7f0802b6;
		/** 0x7f0802b7 */
		public static final int textVw30 = 0x7f0802b7;
		/** 0x7f0802c2 */
		public static final int title = 0x7f0802c2;
		/** 0x7f0802c9 */
		public static final int transferHeader = 0x7f0802c9;
		/** 0x7f0802ca */
		public static final int transferInfo = 0x7f0802ca;
		/** 0x7f0802d3 */
		public static final int tvConnLabel = 0x7f0802d3;
		/** 0x7f0802d4 */
		public static final int tvItem = 0x7f0802d4;
		/** 0x7f0802d5 */
		public static final int tvPoModeSubtitle = 0x7f0802d5;
		/** 0x7f0802d6 */
		public static final int tvPoModeTitle = 0x7f0802d6;
		/** 0x7f0802d7 */
		public static final int txt1 = 0x7f0802d7;
		/** 0x7f0802d8 */
		public static final int txt2 = 0x7f0802d8;
		/** 0x7f0802d9 */
		public static final int txt3 = 0x7f0802d9;
		/** 0x7f0802da */
		public static final int txt4 = 0x7f0802da;
		/** 0x7f0802db */
		public static final int txtAMTitle = 0x7f0802db;
		/** 0x7f0802dc */
		public static final int txtBarcode = 0x7f0802dc;
		/** 0x7f0802dd */
		public static final int txtControlNo = 0x7f0802dd;
		/** 0x7f0802de */
		public static final int txtDate = 0x7f0802de;
		/** 0x7f0802df */
		public static final int txtDesc = 0x7f0802df;
		/** 0x7f0802e0 */
		public static final int txtFTPLabel = 0x7f0802e0;
		/** 0x7f0802e1 */
		public static final int txtFromStore = 0x7f0802e1;
		/** 0x7f0802e2 */
		public static final int txtHdrBarcode = 0x7f0802e2;
		/** 0x7f0802e3 */
		public static final int txtHdrFn = 0x7f0802e3;
		/** 0x7f0802e4 */
		public static final int txtHdrQty = 0x7f0802e4;
		/** 0x7f0802e5 */
		public static final int txtHdrSku = 0x7f0802e5;
		/** 0x7f0802e6 */
		public static final int txtHdrT1 = 0x7f0802e6;
		/** 0x7f0802e7 */
		public static final int txtHdrT2 = 0x7f0802e7;
		/** 0x7f0802e8 */
		public static final int txtHdrTrf = 0x7f0802e8;
		/** 0x7f0802e9 */
		public static final int txtHeader = 0x7f0802e9;
		/** 0x7f0802ea */
		public static final int txtInstruction = 0x7f0802ea;
		/** 0x7f0802eb */
		public static final int txtItemType = 0x7f0802eb;
		/** 0x7f0802ec */
		public static final int txtLocation = 0x7f0802ec;
		/** 0x7f0802ed */
		public static final int txtLocationRV = 0x7f0802ed;
		/** 0x7f0802ee */
		public static final int txtLocationValue = 0x7f0802ee;
		/** 0x7f0802ef */
		public static final int txtMMSLabel = 0x7f0802ef;
		/** 0x7f0802f0 */
		public static final int txtMasterfileUpdatedAt = 0x7f0802f0;
		/** 0x7f0802f1 */
		public static final int txtMessage2 = 0x7f0802f1;
		/** 0x7f0802f2 */
		public static final int txtNoData = 0x7f0802f2;
		/** 0x7f0802f3 */
		public static final int txtNoDt = 0x7f0802f3;
		/** 0x7f0802f4 */
		public static final int txtNumber = 0x7f0802f4;
		/** 0x7f0802f5 */
		public static final int txtPO = 0x7f0802f5;
		/** 0x7f0802f6 */
		public static final int txtPONo = 0x7f0802f6;
		/** 0x7f0802f7 */
		public static final int txtPPrice = 0x7f0802f7;
		/** 0x7f0802f8 */
		public static final int txtPas1 = 0x7f0802f8;
		/** 0x7f0802f9 */
		public static final int txtPas2 = 0x7f0802f9;
		/** 0x7f0802fa */
		public static final int txtPas3 = 0x7f0802fa;
		/** 0x7f0802fb */
		public static final int txtPas3Barcode = 0x7f0802fb;
		/** 0x7f0802fc */
		public static final int txtPas3Desc = 0x7f0802fc;
		/** 0x7f0802fd */
		public static final int txtPas3NoData = 0x7f0802fd;
		/** 0x7f0802fe */
		public static final int txtPas3PO = 0x7f0802fe;
		/** 0x7f0802ff */
		public static final int txtPas3SKU = 0x7f0802ff;
		/** 0x7f080300 */
		public static final int txtPass1Acc = 0x7f080300;
		/** 0x7f080301 */
		public static final int txtPass2Acc = 0x7f080301;
		/** 0x7f080302 */
		public static final int txtQty = 0x7f080302;
		/** 0x7f080303 */
		public static final int txtRPrice = 0x7f080303;
		/** 0x7f080304 */
		public static final int txtRunningUpdate = 0x7f080304;
		/** 0x7f080305 */
		public static final int txtSKU = 0x7f080305;
		/** 0x7f080306 */
		public static final int txtSKUCount = 0x7f080306;
		/** 0x7f080307 */
		public static final int txtSKUCountRV = 0x7f080307;
		/** 0x7f080308 */
		public static final int txtTitle = 0x7f080308;
		/** 0x7f080309 */
		public static final int txtToStore = 0x7f080309;
		/** 0x7f08030a */
		public static final int txtTotalBox = 0x7f08030a;
		/** 0x7f08030b */
		public static final int txtTotalLocation = 0x7f08030b;
		/** 0x7f08030c */
		public static final int txtTotalPcs = 0x7f08030c;
		/** 0x7f08030d */
		public static final int txtTotalQty = 0x7f08030d;
		/** 0x7f08030e */
		public static final int txtTotalRV = 0x7f08030e;
		/** 0x7f08030f */
		public static final int txtTotalSKU = 0x7f08030f;
		/** 0x7f080310 */
		public static final int txtTotalScannedLocation = 0x7f080310;
		/** 0x7f080311 */
		public static final int txtTotalSku = 0x7f080311;
		/** 0x7f080312 */
		public static final int txtTotals = 0x7f080312;
		/** 0x7f080313 */
		public static final int txtType = 0x7f080313;
		/** 0x7f080314 */
		public static final int txtUser = 0x7f080314;
		/** 0x7f080315 */
		public static final int txtVendorCode = 0x7f080315;
		/** 0x7f080316 */
		public static final int txtVersion = 0x7f080316;
		/** 0x7f080317 */
		public static final int type = 0x7f080317;
		/** 0x7f08031c */
		public static final int upc = 0x7f08031c;
		/** 0x7f08031e */
		public static final int vendor = 0x7f08031e;
		/** 0x7f080320 */
		public static final int btnEdit = 0x7f080320;
		/** 0x7f080321 */
		public static final int firstFileTotal = 0x7f080321;
		/** 0x7f080322 */
		public static final int firstFilename = 0x7f080322;
		/** 0x7f080323 */
		public static final int matchTotal = 0x7f080323;
		/** 0x7f080324 */
		public static final int mismatchTotal = 0x7f080324;
		/** 0x7f080325 */
		public static final int missingTotal = 0x7f080325;
		/** 0x7f080326 */
		public static final int secondFileTotal = 0x7f080326;
		/** 0x7f080327 */
		public static final int secondFilename = 0x7f080327;
		/** 0x7f080328 */
		public static final int txtPas3Title = 0x7f080328;
	}
	public static final class layout {
		private layout() {}
		/** 0x7f0b001c */
		public static final int activity_auto_matching = 0x7f0b001c;
		/** 0x7f0b001d */
		public static final int activity_auto_matching_list = 0x7f0b001d;
		/** 0x7f0b001e */
		public static final int activity_dashboard = 0x7f0b001e;
		/** 0x7f0b001f */
		public static final int activity_login = 0x7f0b001f;
		/** 0x7f0b0020 */
		public static final int activity_main = 0x7f0b0020;
		/** 0x7f0b0021 */
		public static final int activity_pcount = 0x7f0b0021;
		/** 0x7f0b0022 */
		public static final int activity_pcount_auto_matching = 0x7f0b0022;
		/** 0x7f0b0023 */
		public static final int activity_pcount_report = 0x7f0b0023;
		/** 0x7f0b0024 */
		public static final int activity_pcount_scan = 0x7f0b0024;
		/** 0x7f0b0025 */
		public static final int activity_pcount_scan_location = 0x7f0b0025;
		/** 0x7f0b0026 */
		public static final int activity_pcount_single_auto_matching = 0x7f0b0026;
		/** 0x7f0b0027 */
		public static final int activity_pcount_view = 0x7f0b0027;
		/** 0x7f0b0028 */
		public static final int activity_pcount_withdrawal_location_selection = 0x7f0b0028;
		/** 0x7f0b0029 */
		public static final int activity_pcount_withdrawal_scan = 0x7f0b0029;
		/** 0x7f0b002a */
		public static final int activity_po = 0x7f0b002a;
		/** 0x7f0b002b */
		public static final int activity_po_final_scan = 0x7f0b002b;
		/** 0x7f0b002c */
		public static final int activity_po_scan = 0x7f0b002c;
		/** 0x7f0b002d */
		public static final int activity_po_view = 0x7f0b002d;
		/** 0x7f0b002e */
		public static final int activity_price_check = 0x7f0b002e;
		/** 0x7f0b002f */
		public static final int activity_rtv = 0x7f0b002f;
		/** 0x7f0b0030 */
		public static final int activity_rtv_scan = 0x7f0b0030;
		/** 0x7f0b0031 */
		public static final int activity_rtv_view = 0x7f0b0031;
		/** 0x7f0b0032 */
		public static final int activity_settings = 0x7f0b0032;
		/** 0x7f0b0033 */
		public static final int activity_ssh_terminal = 0x7f0b0033;
		/** 0x7f0b0034 */
		public static final int activity_st_scan = 0x7f0b0034;
		/** 0x7f0b0035 */
		public static final int activity_st_view = 0x7f0b0035;
		/** 0x7f0b0036 */
		public static final int activity_stock_count = 0x7f0b0036;
		/** 0x7f0b0037 */
		public static final int activity_stock_count_location_scan = 0x7f0b0037;
		/** 0x7f0b0038 */
		public static final int activity_stock_count_scan = 0x7f0b0038;
		/** 0x7f0b0039 */
		public static final int activity_stock_count_view = 0x7f0b0039;
		/** 0x7f0b003a */
		public static final int activity_store_transfer = 0x7f0b003a;
		/** 0x7f0b003b */
		public static final int activity_store_transfer_allocate = 0x7f0b003b;
		/** 0x7f0b003c */
		public static final int activity_store_transfer_create = 0x7f0b003c;
		/** 0x7f0b003d */
		public static final int activity_store_transfer_in = 0x7f0b003d;
		/** 0x7f0b003e */
		public static final int activity_store_transfer_match = 0x7f0b003e;
		/** 0x7f0b003f */
		public static final int activity_store_transfer_out = 0x7f0b003f;
		/** 0x7f0b0040 */
		public static final int activity_store_transfer_receive = 0x7f0b0040;
		/** 0x7f0b0041 */
		public static final int activity_store_transfer_report = 0x7f0b0041;
		/** 0x7f0b0042 */
		public static final int activity_store_transfer_ship = 0x7f0b0042;
		/** 0x7f0b0043 */
		public static final int activity_syncfile_view = 0x7f0b0043;
		/** 0x7f0b0044 */
		public static final int activity_update_profile = 0x7f0b0044;
		/** 0x7f0b0045 */
		public static final int activity_user_manage = 0x7f0b0045;
		/** 0x7f0b0046 */
		public static final int activity_user_view = 0x7f0b0046;
		/** 0x7f0b0047 */
		public static final int activity_wds_auto_matching = 0x7f0b0047;
		/** 0x7f0b0048 */
		public static final int auto_matching_dialog = 0x7f0b0048;
		/** 0x7f0b004a */
		public static final int custom_error_dialog = 0x7f0b004a;
		/** 0x7f0b004b */
		public static final int custom_loading_dialog = 0x7f0b004b;
		/** 0x7f0b005b */
		public static final int dialog_auto_matching_edit = 0x7f0b005b;
		/** 0x7f0b005c */
		public static final int dialog_automatching_type = 0x7f0b005c;
		/** 0x7f0b005d */
		public static final int dialog_manual_input = 0x7f0b005d;
		/** 0x7f0b005e */
		public static final int dialog_password_confirmation = 0x7f0b005e;
		/** 0x7f0b005f */
		public static final int dialog_po_mode = 0x7f0b005f;
		/** 0x7f0b0060 */
		public static final int dialog_report_type = 0x7f0b0060;
		/** 0x7f0b0061 */
		public static final int dialog_scrollable_list = 0x7f0b0061;
		/** 0x7f0b0062 */
		public static final int dialog_stock_count_type = 0x7f0b0062;
		/** 0x7f0b0063 */
		public static final int dialog_store_transfer_in = 0x7f0b0063;
		/** 0x7f0b0064 */
		public static final int dialog_store_transfer_out = 0x7f0b0064;
		/** 0x7f0b0065 */
		public static final int dialog_withdrawal_qty = 0x7f0b0065;
		/** 0x7f0b0066 */
		public static final int download_from_ftp_dialog = 0x7f0b0066;
		/** 0x7f0b0067 */
		public static final int duplicate_scan_dialog = 0x7f0b0067;
		/** 0x7f0b006a */
		public static final int item_dialog_list = 0x7f0b006a;
		/** 0x7f0b006b */
		public static final int item_dialog_list_deletable = 0x7f0b006b;
		/** 0x7f0b00a5 */
		public static final int pass_selection_dialog = 0x7f0b00a5;
		/** 0x7f0b00a6 */
		public static final int reason_code_dialog = 0x7f0b00a6;
		/** 0x7f0b00a7 */
		public static final int rv_auto_matching_layout = 0x7f0b00a7;
		/** 0x7f0b00a8 */
		public static final int rv_auto_matching_list = 0x7f0b00a8;
		/** 0x7f0b00a9 */
		public static final int rv_pcount_layout = 0x7f0b00a9;
		/** 0x7f0b00aa */
		public static final int rv_po_final_validation_layout = 0x7f0b00aa;
		/** 0x7f0b00ab */
		public static final int rv_po_layout = 0x7f0b00ab;
		/** 0x7f0b00ac */
		public static final int rv_po_po_count = 0x7f0b00ac;
		/** 0x7f0b00ad */
		public static final int rv_rtv_layout = 0x7f0b00ad;
		/** 0x7f0b00ae */
		public static final int rv_stock_count = 0x7f0b00ae;
		/** 0x7f0b00af */
		public static final int rv_store_transfer_layout = 0x7f0b00af;
		/** 0x7f0b00b0 */
		public static final int rv_syncfile_layout = 0x7f0b00b0;
		/** 0x7f0b00b1 */
		public static final int rv_transfer_report_layout = 0x7f0b00b1;
		/** 0x7f0b00b2 */
		public static final int rv_wds_auto_matching_layout = 0x7f0b00b2;
		/** 0x7f0b00b7 */
		public static final int type_dialog = 0x7f0b00b7;
		/** 0x7f0b00b8 */
		public static final int user_rv_layout = 0x7f0b00b8;
		/** 0x7f0b00b9 */
		public static final int activity_location_selection = 0x7f0b00b9;
		/** 0x7f0b00ba */
		public static final int activity_pass3 = 0x7f0b00ba;
		/** 0x7f0b00bb */
		public static final int dialog_pass3_edit = 0x7f0b00bb;
		/** 0x7f0b00bc */
		public static final int rv_pass3_layout = 0x7f0b00bc;
	}
	public static final class mipmap {
		private mipmap() {}
		/** 0x7f0e0000 */
		public static final int ic_am = 0x7f0e0000;
		/** 0x7f0e0001 */
		public static final int ic_am_foreground = 0x7f0e0001;
		/** 0x7f0e0002 */
		public static final int ic_am_round = 0x7f0e0002;
		/** 0x7f0e0003 */
		public static final int ic_back = 0x7f0e0003;
		/** 0x7f0e0004 */
		public static final int ic_back_foreground = 0x7f0e0004;
		/** 0x7f0e0005 */
		public static final int ic_back_round = 0x7f0e0005;
		/** 0x7f0e0006 */
		public static final int ic_cfc = 0x7f0e0006;
		/** 0x7f0e0007 */
		public static final int ic_cfc_foreground = 0x7f0e0007;
		/** 0x7f0e0008 */
		public static final int ic_cfc_round = 0x7f0e0008;
		/** 0x7f0e0009 */
		public static final int ic_clear = 0x7f0e0009;
		/** 0x7f0e000a */
		public static final int ic_clear_foreground = 0x7f0e000a;
		/** 0x7f0e000b */
		public static final int ic_clear_round = 0x7f0e000b;
		/** 0x7f0e000c */
		public static final int ic_launcher = 0x7f0e000c;
		/** 0x7f0e000d */
		public static final int ic_launcher_round = 0x7f0e000d;
		/** 0x7f0e000e */
		public static final int ic_logo = 0x7f0e000e;
		/** 0x7f0e000f */
		public static final int ic_logo_foreground = 0x7f0e000f;
		/** 0x7f0e0010 */
		public static final int ic_logo_round = 0x7f0e0010;
		/** 0x7f0e0011 */
		public static final int ic_mf = 0x7f0e0011;
		/** 0x7f0e0012 */
		public static final int ic_mf_foreground = 0x7f0e0012;
		/** 0x7f0e0013 */
		public static final int ic_mf_round = 0x7f0e0013;
		/** 0x7f0e0014 */
		public static final int ic_pcheck = 0x7f0e0014;
		/** 0x7f0e0015 */
		public static final int ic_pcheck_foreground = 0x7f0e0015;
		/** 0x7f0e0016 */
		public static final int ic_pcheck_round = 0x7f0e0016;
		/** 0x7f0e0017 */
		public static final int ic_pcount = 0x7f0e0017;
		/** 0x7f0e0018 */
		public static final int ic_pcount_foreground = 0x7f0e0018;
		/** 0x7f0e0019 */
		public static final int ic_pcount_round = 0x7f0e0019;
		/** 0x7f0e001a */
		public static final int ic_po = 0x7f0e001a;
		/** 0x7f0e001b */
		public static final int ic_po_foreground = 0x7f0e001b;
		/** 0x7f0e001c */
		public static final int ic_po_round = 0x7f0e001c;
		/** 0x7f0e001d */
		public static final int ic_report = 0x7f0e001d;
		/** 0x7f0e001e */
		public static final int ic_report_foreground = 0x7f0e001e;
		/** 0x7f0e001f */
		public static final int ic_report_round = 0x7f0e001f;
		/** 0x7f0e0020 */
		public static final int ic_rtv1 = 0x7f0e0020;
		/** 0x7f0e0021 */
		public static final int ic_rtv1_foreground = 0x7f0e0021;
		/** 0x7f0e0022 */
		public static final int ic_rtv1_round = 0x7f0e0022;
		/** 0x7f0e0023 */
		public static final int ic_scan = 0x7f0e0023;
		/** 0x7f0e0024 */
		public static final int ic_scan_foreground = 0x7f0e0024;
		/** 0x7f0e0025 */
		public static final int ic_scan_round = 0x7f0e0025;
		/** 0x7f0e0026 */
		public static final int ic_send = 0x7f0e0026;
		/** 0x7f0e0027 */
		public static final int ic_send_foreground = 0x7f0e0027;
		/** 0x7f0e0028 */
		public static final int ic_send_round = 0x7f0e0028;
		/** 0x7f0e0029 */
		public static final int ic_st = 0x7f0e0029;
		/** 0x7f0e002a */
		public static final int ic_st_foreground = 0x7f0e002a;
		/** 0x7f0e002b */
		public static final int ic_st_round = 0x7f0e002b;
		/** 0x7f0e002c */
		public static final int ic_sync = 0x7f0e002c;
		/** 0x7f0e002d */
		public static final int ic_sync_foreground = 0x7f0e002d;
		/** 0x7f0e002e */
		public static final int ic_sync_round = 0x7f0e002e;
		/** 0x7f0e002f */
		public static final int ic_update = 0x7f0e002f;
		/** 0x7f0e0030 */
		public static final int ic_update_foreground = 0x7f0e0030;
		/** 0x7f0e0031 */
		public static final int ic_update_round = 0x7f0e0031;
		/** 0x7f0e0032 */
		public static final int ic_view = 0x7f0e0032;
		/** 0x7f0e0033 */
		public static final int ic_view_foreground = 0x7f0e0033;
		/** 0x7f0e0034 */
		public static final int ic_view_round = 0x7f0e0034;
	}

	public static final class style {
		private style() {}
		/** 0x7f110122 */
		public static final int IconTypeBtn = 0x7f110122;
		/** 0x7f110272 */
		public static final int Theme_WaltermartMobileCollector = 0x7f110272;
	}
	public static final class string {
		private string() {}
		/** 0x7f10001c */
		public static final int app_name = 0x7f10001c;
	}

	public static final class menu {
		private menu() {}

		/** 0x7f0d0000 */
		public static final int menu_bar = 0x7f0d0000;
	}

	public static final class xml {
		private xml() {}

		/** 0x7f130000 */
		public static final int backup_rules = 0x7f130000;
		/** 0x7f130001 */
		public static final int data_extraction_rules = 0x7f130001;
	}
}
