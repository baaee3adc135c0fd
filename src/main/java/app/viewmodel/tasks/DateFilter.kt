package app.viewmodel.tasks

/** Time filters of the knowledge base; CUSTOM uses the picked start and end dates. */
enum class DateFilter { ALL, TODAY, LAST_7_DAYS, THIS_MONTH, CUSTOM }
