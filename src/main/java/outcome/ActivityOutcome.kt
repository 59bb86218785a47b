package outcome

// A result known at once.
class ActivityOutcome(val value: Any?)
