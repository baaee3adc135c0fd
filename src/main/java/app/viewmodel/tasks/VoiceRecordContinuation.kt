package app.viewmodel.tasks
