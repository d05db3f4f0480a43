/*
 * Holds named string constants whose values are help topic identifiers, one per screen or help
 * page, most in a chapter_section_Name form. Every field is a static final string literal, so each
 * is a compile-time constant that Java copies into any class that uses it; after changing a value,
 * recompile those classes as well. Several constants hold the same value as another and so name
 * one topic, yet editing one of them never changes the other.
 */
package Build390.Utilities.help;

public class HelpTopicID
{

    public static final String PROCESS_REFERENCE_METADATA = "process_reference_link_metadata";
    public static final String AEPROCESS = "service_process_guide_aeprocess";
    /**
     * HOME and TABLE_OF_CONTENTS use short fixed identifiers rather than the chapter-prefixed form
     * used further down.
     */
    public static final String HOME = "top";
    public static final String TABLE_OF_CONTENTS = "tableofcontents";
    /**
     * Most values from here down are grouped by their chapter prefix, in ascending order from
     * chapter3 to chapter10, with two chapterfig entries at the end.
     */
    public static final String REGISTRATION_HELP = "chapter3_installing_b390_client_Registration";
    public static final String NEWFAMILYDIALOG_HELP = "chapter4_setup_cmvc_server_NewFamilyDialog";
    public static final String NEWBPSDIALOG_HELP = "chapter4_setup_bps_server_NewBPSDialog";
    public static final String NEWMAINFRAMEDIALOG_HELP = "chapter4_setup_b390_server_NewMainframeDialog";
    public static final String SETUPDLG_HELP = "chapter4_settingup_server";
    public static final String MANAGEPAGE_HELP = "chapter7_managing_releases_ManagePage";
    public static final String MANAGEPAGEFINDER_HELP = "chapter7_finding_driver";
    public static final String LOGRETRIEVEPAGE_HELP = "chapter7_retrieving_data_from_driver_SmodRetrievePage";
    public static final String LOGRETRIEVEPARTFINDER_HELP = "chapter7_finding_driver_gui";
    /**
     * DRIVEROVERRIDES_HELP and NEWDRIVERTYPEDIALOG_HELP hold the identical string, so they name
     * the same topic.
     */
    public static final String DRIVEROVERRIDES_HELP = "chapter7_creating_driver_NewShadowDialog";
    public static final String NEWDRIVERTYPEDIALOG_HELP = "chapter7_creating_driver_NewShadowDialog";
    /**
     * The 0 and 1 variants hold different identifiers, so callers choose between two topics under
     * one base name.
     */
    public static final String NEWSHADOWDIALOG0_HELP = "chapter7_creating_a_release_NewShadowDialog";
    public static final String NEWSHADOWDIALOG1_HELP = "chapter7_creating_driver_NewDriverTypeDialog";
    public static final String PDTREPPARTINFODIALOG_HELP = "chapter7_reports_relases_and_drivers_PDTReportPartInfoDialog";
    public static final String REPORTTYPEDIALOG_HELP = "chapter7_reports_relases_and_drivers_ReportTypeDialog";
    /**
     * SMODRETRIEVEPAGE_HELP repeats the value of LOGRETRIEVEPAGE_HELP exactly.
     */
    public static final String SMODRETRIEVEPAGE_HELP = "chapter7_retrieving_data_from_driver_SmodRetrievePage";
    public static final String MACLIBSDIALOG_HELP = "chapter8_user_build_maclib_MacLibsDialog";
    public static final String APARHOLDDATADIALOG_HELP = "chapter8_apar_hold_data_AparHoldDataDialog";
    public static final String APARPKGLOGICDISPLAYANDBUILDPAGE_HELP = "chapter8_service_builds_AparPkgLogicDisplayAndBuildPage";
    public static final String APARBUILDPAGE_HELP = "chapter8_apar_builds";
    public static final String CLEANUPPAGE_HELP = "chapter8_cleaning_up_build_CleanupPage";
    public static final String DRIVERADDBUILDSETTINGS_HELP = "chapter8_driver_build_options_DriverAddBuildSettings";
    public static final String DRIVERBUILDPAGE_HELP = "chapter8_managing_builds_DriverBuildPage";
    /**
     * NEWBUILDDIALOG0_HELP repeats the value of DRIVERBUILDPAGE_HELP, while NEWBUILDDIALOG1_HELP
     * holds a separate chapter 8 identifier.
     */
    public static final String NEWBUILDDIALOG0_HELP = "chapter8_managing_builds_DriverBuildPage";
    public static final String NEWBUILDDIALOG1_HELP = "chapter8_user_build_NewBuildDialog";
    public static final String MULTIAPARBUILD_HELP = "chapter8_multiaparbuild_NewAparDriverBuild";
    public static final String LOAD_HELP = "chapter8_restarting_a_build_Load";
    public static final String MANAGEPROCESSPAGE_HELP = "chapter8_ManageProcess";
    public static final String LOCALPARTSUSERBUILDPAGE_HELP = "chapter8_user_build_LocalPartsUserBuildPage";
    public static final String PDSUSERBUILDPAGE_HELP = "chapter8_user_build_PDSUserBuildPage";
    public static final String METADATAEDITPANEL0_HELP = "chapter8_editing_metadata_MetadataEditPanel";
    public static final String MODELPARTSDIALOG_HELP = "chapter8_modeling_UserBuildModelAfterDialog";
    public static final String NEWUSERMODDIALOG_HELP = "chapter8_usermods_NewUserModDialog";
    /**
     * OPTIONDIALOG0_HELP and OPTIONDIALOG1_HELP differ in the section part of their values.
     */
    public static final String OPTIONDIALOG0_HELP = "chapter8_build_options_OptionDialog";
    public static final String OPTIONDIALOG1_HELP = "chapter8_usermods_option_OptionDialog";
    public static final String PHASELIST_HELP = "chaptet8_restarting_a_build_PhaseList";
    public static final String PHASELOAD_HELP = "chapter8_restarting_a_driver_build";
    public static final String PTFDEFINE_HELP = "chapter8_ptf_builds_PTFDefine";
    public static final String RESTRICTDIALOG_HELP = "chapter8_partlist_restrictions_RestrictDialog";
    public static final String USERMODBUILDPAGE_HELP = "chapter8_usermods_option_UsermodBuildPage";
    public static final String USERMODFAILEDVIEWER_HELP = "chapter8_usermods_option_UsermodFailedViewer";
    /**
     * USERMODLOGICDIALOG_HELP holds the same identifier as USERMODBUILDPAGE_HELP.
     */
    public static final String USERMODLOGICDIALOG_HELP = "chapter8_usermods_option_UsermodBuildPage";
    public static final String USERMODLOGICVIEWER_HELP = "chapter8_usermods_option_UsermodLogicViewer";
    public static final String ZIPCOMMENTSDIALOG_HELP = "chapter8_zip_error_information";
    public static final String MULTIPLEPTFFRAME_HELP = "chapter8_ptf_build_MultiplePTFFrame";
    /**
     * Paired with METADATAEDITPANEL0_HELP, which carries a chapter 8 value instead of this chapter
     * 9 one.
     */
    public static final String METADATAEDITPANEL1_HELP = "chapter9_managing_metadata_MetadataPages";
    public static final String METADATAPARTEDITPANEL_HELP = "chapter9_part_metadata_editor";
    public static final String MAINMETADATAPARTEDITPANEL_HELP = "chapter9_main_part_metadata_editor";
    public static final String SINGLEMETADATAEDITORPANEL_HELP = "chapter9_single_metadata_editor";
    public static final String BATCHMETADATAEDITORPANEL_HELP = "chapter9_batch_metadata_editor";
    public static final String FILTER_METADATA_CMVC_HELP = "chapter9_filter_metadata_cmvc";
    public static final String REPLACE_METADATA_CMVC_HELP = "chapter9_replace_metadata_cmvc";
    /**
     * These two names lack the _HELP suffix their neighbours carry, but they hold the same kind of
     * chapter 9 identifier.
     */
    public static final String FILTER_METADATA_HOST_CMVC = "chapter9_filter_metadata_host_cmvc";
    public static final String REPLACE_METADATA_HOST_CMVC = "chapter9_replace_metadata_host_cmvc";
    public static final String SINGLE_METADATA_EXPRESSION_ENTRY = "chapter9_single_metadata_expression_entry";
    public static final String JOBSCHEDULERPAGE_HELP = "chapter10_scheduling_a_job_JobSchedulerPage";
    public static final String SCHEDULEEDITJOBINFO_HELP = "chapter10_scheduler_functions_ScheduleEditJobInfo";
    public static final String SCHEDULEGENERALUPDATE_HELP = "chapter10_scheduler_functions_ScheduleGeneralUpdate";
    /**
     * The last two values use a chapterfig prefix in place of a chapter number.
     */
    public static final String REQUISTEDEFINERPAGE_HELP = "chapterfig_requisite_ptfdefiner";
    public static final String UNFROZENPTFCHOOSER_HELP = "chapterfig_unfrozen_ptfchooser";


    /**
     * The constructor sets nothing; an instance carries no state because every field is static, so
     * the constants are read through the class name.
     */
    public HelpTopicID()
    {
    }
}
