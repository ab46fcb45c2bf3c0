/*
 * Checks on each run whether a loan instalment is due today and the payments are behind, and if so
 * queues the reminder and lock services that the loan's flags enable. doWork fetches the loan for
 * the stored user id and refreshes the cached first EMI date, loan JSON and paid total, which are
 * the same keys ApiCallWorker writes. When today shares the first EMI date's day of month, it
 * compares the paid total with the loan split evenly over the EMIs, times the month number. If the
 * HTTP response is unusable or the call fails, the cached values drive the same check. The
 * services start through ServiceWorker requests delayed to 13:00 and 14:00.
 */
package com.quabebex.emisafelockapp.receiver;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;
import com.quabebex.emisafelockapp.network.ApiClient;
import com.quabebex.emisafelockapp.network.ApiInterface;
import com.quabebex.emisafelockapp.network.model.GetDealerDetailResponseModelData;
import com.quabebex.emisafelockapp.network.model.GetDealerDetailsByUserIdResponseModel;
import com.quabebex.emisafelockapp.network.model.GetUserEmiModel;
import com.quabebex.emisafelockapp.network.model.USerLoanModel;
import com.quabebex.emisafelockapp.services.AutoLockService;
import com.quabebex.emisafelockapp.services.AutoScreenRemindForegroundService;
import com.quabebex.emisafelockapp.sharedprefrence.SharedPrefManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetLoanDetailsDailyWorker extends Worker {

    /**
     * Keys into SharedPrefManager; the strings match those ApiCallWorker writes, so a fetch by
     * either worker refreshes what the fallback paths here read.
     */
    private static final String SHARED_PREF_FIRST_EMI_DATE = "first_emi_date";
    private static final String SHARED_PREF_LOAN_DETAILS = "loan_details";
    private static final String SHARED_PREF_TOTAL_PAID_AMOUNT = "total_paid_amount";

    public GetLoanDetailsDailyWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * The call is queued and this work waits until its callback has run, so the process is kept
     * until the cache is saved and the services are scheduled. Nothing in the callback changes
     * this work's result.
     */
    @NonNull
    @Override
    public Result doWork() {
        Log.d("GetLoanDetailsDailyWorker", "Executing daily API call worker");
        Context context = getApplicationContext();
        // A new Retrofit service is created on every run from ApiClient's client.
        ApiInterface apiInterface = ApiClient.getInstance(context).getClient().create(ApiInterface.class);
        // Counted down as the last step of each callback; doWork waits on it below before
        // returning.
        CountDownLatch callbackDone = new CountDownLatch(1);
        apiInterface.getDealerDetailsApi(SharedPrefManager.getInstance(context).getUserId()).enqueue(new Callback<GetDealerDetailsByUserIdResponseModel>() {
            @Override
            public void onResponse(Call<GetDealerDetailsByUserIdResponseModel> call, Response<GetDealerDetailsByUserIdResponseModel> response) {
                Log.d("GetLoanDetailsDailyWorker", "API response received");
                // Only a non-2xx response or an empty body falls back to the cache; a successful
                // body whose status is not "S", or that has no loan data, does nothing at all.
                if (response.isSuccessful() && response.body() != null) {
                    GetDealerDetailsByUserIdResponseModel responseBody = response.body();
                    if ("S".equals(responseBody.getStatus())) {
                        GetDealerDetailResponseModelData data = responseBody.getData();
                        if (data != null && data.getuSerLoanModel() != null) {
                            USerLoanModel loanModel = data.getuSerLoanModel();

                            // Save details to SharedPreferences
                            saveFirstEMIDate(context, loanModel.getFirstEMIDate());
                            // Stored as Gson JSON and turned back into a USerLoanModel by
                            // getSavedLoanDetails when a later run cannot reach the server.
                            saveLoanDetails(context, loanModel);

                            // Calculate and save total paid amount
                            BigDecimal totalPaidAmount = calculateTotalPaidAmount(data.getEmis());
                            // The cache is refreshed on every successful fetch, before the EMI-day
                            // test, so the fallback uses the totals of the latest fetch whatever
                            // the day.
                            saveTotalPaidAmount(context, totalPaidAmount);

                            // Check if today's date matches the EMI date
                            if (isEMIDateToday(loanModel.getFirstEMIDate())) {
                                Log.d("GetLoanDetailsDailyWorker", "Today's date matches the EMI date");
                                // A zero EMI count makes the division below throw
                                // ArithmeticException.
                                int intLoanAmount = loanModel.getLoanAmount();
                                int intNoOfEmi = loanModel.getNoOfEmi();
                                // The quotient keeps the loan amount's scale of zero, so it is
                                // rounded half up to a whole number: a loan of 10000 over 3 EMIs
                                // gives 3333, and over 6 EMIs gives 1667.
                                BigDecimal monthlyAmount = new BigDecimal(intLoanAmount).divide(new BigDecimal(intNoOfEmi), RoundingMode.HALF_UP);
                                int currentMonth = getCurrentMonth(loanModel.getFirstEMIDate());
                                // Expected total so far: with a monthly amount of 1000 and month 3
                                // from getCurrentMonth, the paid total must reach 3000.
                                BigDecimal calculatedTotalPaidAmount = monthlyAmount.multiply(new BigDecimal(currentMonth));

                                // Ensure the calculated total paid amount does not exceed the loan amount
                                if (calculatedTotalPaidAmount.compareTo(new BigDecimal(loanModel.getLoanAmount())) > 0) {
                                    // With HALF_UP rounding the product can overshoot in the last
                                    // month: 1667 times 6 gives 10002, which is capped to 10000,
                                    // so a paid total equal to the full loan always passes.
                                    calculatedTotalPaidAmount = new BigDecimal(loanModel.getLoanAmount());
                                }

                                Log.d("GetLoanDetailsDailyWorker", "Current Month: " + currentMonth);
                                Log.d("GetLoanDetailsDailyWorker", "Expected Total Paid Amount: " + calculatedTotalPaidAmount);
                                Log.d("GetLoanDetailsDailyWorker", "Actual Total Paid Amount: " + totalPaidAmount);

                                // Check if the total paid amount is insufficient for the current month
                                if (totalPaidAmount.compareTo(calculatedTotalPaidAmount) < 0) {
                                    Log.d("GetLoanDetailsDailyWorker", "Total paid amount is insufficient for the current month");
                                    // Each flag must equal "Y" exactly; any other value, null
                                    // included, skips that service, and the two flags act
                                    // independently.
                                    if ("Y".equals(loanModel.getAutoReminder())) {
                                        // Reminder - schedule at 1:00 PM
                                        Log.d("GetLoanDetailsDailyWorker", "Scheduling AutoScreenRemindForegroundService after 5 minutes");
                                        // scheduleService aims at 13:00 local time, or at the next
                                        // day's 13:00 if that time has passed when this runs.
                                        scheduleService(context, AutoScreenRemindForegroundService.class, 13, 0);
                                    }
                                    if ("Y".equals(loanModel.getAutoLock())) {
                                        // Lock - schedule at 2:00 PM
                                        Log.d("GetLoanDetailsDailyWorker", "Scheduling AutoLockService after 10 minutes");
                                        scheduleService(context, AutoLockService.class, 14, 0);
                                    }
                                } else {
                                    Log.d("GetLoanDetailsDailyWorker", "Total paid amount is sufficient, skipping task execution for month " + currentMonth);
                                }
                            }
                        }
                    }
                } else {
                    // Use saved loan details, firstEMIDate, and total paid amount if the response is unusable
                    USerLoanModel savedLoanDetails = getSavedLoanDetails(context);
                    String savedFirstEMIDate = getSavedFirstEMIDate(context);
                    BigDecimal savedTotalPaidAmount = getSavedTotalPaidAmount(context);
                    // All four cached values must be present and today must be an EMI day; the
                    // check then runs as above with the saved paid total, which is only as current
                    // as the last successful fetch.
                    if (savedLoanDetails != null && savedFirstEMIDate != null && isEMIDateToday(savedFirstEMIDate) && savedTotalPaidAmount != null) {
                        Log.d("GetLoanDetailsDailyWorker", "Using saved loan details, firstEMIDate, and total paid amount");
                        int intLoanAmount = savedLoanDetails.getLoanAmount();
                        int intNoOfEmi = savedLoanDetails.getNoOfEmi();
                        BigDecimal monthlyAmount = new BigDecimal(intLoanAmount).divide(new BigDecimal(intNoOfEmi), RoundingMode.HALF_UP);
                        int currentMonth = getCurrentMonth(savedFirstEMIDate);
                        BigDecimal calculatedTotalPaidAmount = monthlyAmount.multiply(new BigDecimal(currentMonth));

                        // Ensure the calculated total paid amount does not exceed the loan amount
                        if (calculatedTotalPaidAmount.compareTo(new BigDecimal(savedLoanDetails.getLoanAmount())) > 0) {
                            calculatedTotalPaidAmount = new BigDecimal(savedLoanDetails.getLoanAmount());
                        }

                        if (savedTotalPaidAmount.compareTo(calculatedTotalPaidAmount) < 0) {
                            Log.d("GetLoanDetailsDailyWorker", "Total paid amount is insufficient for the current month");
                            if ("Y".equals(savedLoanDetails.getAutoReminder())) {
                                // Reminder - schedule at 1:00 PM
                                Log.d("GetLoanDetailsDailyWorker", "Scheduling AutoScreenRemindForegroundService after 5 minutes");
                                scheduleService(context, AutoScreenRemindForegroundService.class, 13, 0);
                            }
                            if ("Y".equals(savedLoanDetails.getAutoLock())) {
                                // Lock - schedule at 2:00 PM
                                Log.d("GetLoanDetailsDailyWorker", "Scheduling AutoLockService after 10 minutes");
                                scheduleService(context, AutoLockService.class, 14, 0);
                            }
                        } else {
                            Log.d("GetLoanDetailsDailyWorker", "Total paid amount is sufficient, skipping task execution for month " + currentMonth);
                        }
                    } else {
                        Log.d("GetLoanDetailsDailyWorker", "No valid loan details, firstEMIDate, or total paid amount found in SharedPreferences");
                    }
                }
                // Released whichever branch ran, letting the waiting doWork return.
                callbackDone.countDown();
            }

            @Override
            public void onFailure(Call<GetDealerDetailsByUserIdResponseModel> call, Throwable t) {
                // A network or conversion failure takes the same cached path as an unusable HTTP
                // response.
                Log.d("GetLoanDetailsDailyWorker", "API call failed", t);
                // Use saved loan details, firstEMIDate, and total paid amount if API call fails
                USerLoanModel savedLoanDetails = getSavedLoanDetails(context);
                String savedFirstEMIDate = getSavedFirstEMIDate(context);
                BigDecimal savedTotalPaidAmount = getSavedTotalPaidAmount(context);
                // Nothing is written to the cache on this path, so repeated failures keep checking
                // against the values of the last successful fetch.
                if (savedLoanDetails != null && savedFirstEMIDate != null && isEMIDateToday(savedFirstEMIDate) && savedTotalPaidAmount != null) {
                    Log.d("GetLoanDetailsDailyWorker", "Using saved loan details, firstEMIDate, and total paid amount");
                    int intLoanAmount = savedLoanDetails.getLoanAmount();
                    int intNoOfEmi = savedLoanDetails.getNoOfEmi();
                    BigDecimal monthlyAmount = new BigDecimal(intLoanAmount).divide(new BigDecimal(intNoOfEmi), RoundingMode.HALF_UP);
                    int currentMonth = getCurrentMonth(savedFirstEMIDate);
                    BigDecimal calculatedTotalPaidAmount = monthlyAmount.multiply(new BigDecimal(currentMonth));

                    // Ensure the calculated total paid amount does not exceed the loan amount
                    if (calculatedTotalPaidAmount.compareTo(new BigDecimal(savedLoanDetails.getLoanAmount())) > 0) {
                        calculatedTotalPaidAmount = new BigDecimal(savedLoanDetails.getLoanAmount());
                    }

                    if (savedTotalPaidAmount.compareTo(calculatedTotalPaidAmount) < 0) {
                        Log.d("GetLoanDetailsDailyWorker", "Total paid amount is insufficient for the current month");
                        if ("Y".equals(savedLoanDetails.getAutoReminder())) {
                            // Reminder - schedule at 1:00 PM
                            Log.d("GetLoanDetailsDailyWorker", "Scheduling AutoScreenRemindForegroundService after 5 minutes");
                            scheduleService(context, AutoScreenRemindForegroundService.class, 13, 0);
                        }
                        if ("Y".equals(savedLoanDetails.getAutoLock())) {
                            // Lock - schedule at 2:00 PM
                            Log.d("GetLoanDetailsDailyWorker", "Scheduling AutoLockService after 10 minutes");
                            scheduleService(context, AutoLockService.class, 14, 0);
                        }
                    } else {
                        Log.d("GetLoanDetailsDailyWorker", "Total paid amount is sufficient, skipping task execution for month " + currentMonth);
                    }
                } else {
                    Log.d("GetLoanDetailsDailyWorker", "No valid loan details, firstEMIDate, or total paid amount found in SharedPreferences");
                }
                callbackDone.countDown();
            }
        });

        try {
            // There is no timeout: the worker thread blocks until one callback has run.
            callbackDone.await();
        } catch (InterruptedException e) {
            // The interrupt flag is restored for WorkManager to see, and the work still reports
            // success.
            Thread.currentThread().interrupt();
        }
        // Every path ends in success, so WorkManager never retries this work.
        return Result.success();
    }

    /**
     * True from the first EMI date onward on each day whose day of month equals it; null, or text
     * that does not parse as yyyy-MM-dd, gives false.
     */
    private boolean isEMIDateToday(String firstEMIDate) {
        if (firstEMIDate == null) {
            return false;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date emiDate = dateFormat.parse(firstEMIDate);
            Date today = new Date();

            // Check if today is after or equal to the EMI date
            if (today.before(emiDate)) {
                return false; // Today is before the EMI start date
            }

            // Check if today's date matches the EMI date or any subsequent month's same date
            String todayFormatted = dateFormat.format(today);
            String emiDateFormatted = dateFormat.format(emiDate);

            // Covers the first EMI day itself; later months fall to the day-of-month test below.
            if (todayFormatted.equals(emiDateFormatted)) {
                return true;
            } else {
                // Check if today's date matches the same day of the month as the EMI date
                Calendar emiCalendar = Calendar.getInstance();
                emiCalendar.setTime(emiDate);
                Calendar todayCalendar = Calendar.getInstance();
                todayCalendar.setTime(today);

                // Only the day numbers are compared, so a first EMI day of 31 matches only in
                // months that have a 31st, while 15 matches the 15th of every month.
                return emiCalendar.get(Calendar.DAY_OF_MONTH) == todayCalendar.get(Calendar.DAY_OF_MONTH);
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sums emiAmount over the whole list, with zero for a null or empty list; the result is what
     * the EMI-day check treats as paid so far.
     */
    private BigDecimal calculateTotalPaidAmount(List<GetUserEmiModel> emis) {
        BigDecimal totalPaidAmount = BigDecimal.ZERO;
        if (emis != null) {
            for (GetUserEmiModel emi : emis) {
                totalPaidAmount = totalPaidAmount.add(new BigDecimal(emi.getEmiAmount()));
            }
        }
        return totalPaidAmount;
    }

    private void saveFirstEMIDate(Context context, String firstEMIDate) {
        SharedPrefManager.getInstance(context).saveData(SHARED_PREF_FIRST_EMI_DATE, firstEMIDate);
    }

    /**
     * Returns whatever SharedPrefManager holds for the key; the fallback paths treat null as no
     * cache.
     */
    private String getSavedFirstEMIDate(Context context) {
        return SharedPrefManager.getInstance(context).getData(SHARED_PREF_FIRST_EMI_DATE);
    }

    private void saveTotalPaidAmount(Context context, BigDecimal totalPaidAmount) {
        // toString keeps the exact decimal, so getSavedTotalPaidAmount can rebuild the same
        // BigDecimal.
        SharedPrefManager.getInstance(context).saveData(SHARED_PREF_TOTAL_PAID_AMOUNT, totalPaidAmount.toString());
    }

    private BigDecimal getSavedTotalPaidAmount(Context context) {
        String totalPaidAmountString = SharedPrefManager.getInstance(context).getData(SHARED_PREF_TOTAL_PAID_AMOUNT);
        // Null when nothing has been saved, which makes the fallback checks skip.
        return totalPaidAmountString != null ? new BigDecimal(totalPaidAmountString) : null;
    }

    private void saveLoanDetails(Context context, USerLoanModel loanModel) {
        String loanDetailsJson = new Gson().toJson(loanModel);
        SharedPrefManager.getInstance(context).saveData(SHARED_PREF_LOAN_DETAILS, loanDetailsJson);
    }

    /**
     * Rebuilds the loan model from the JSON written by saveLoanDetails, or returns null when none
     * has been saved.
     */
    private USerLoanModel getSavedLoanDetails(Context context) {
        String loanDetailsJson = SharedPrefManager.getInstance(context).getData(SHARED_PREF_LOAN_DETAILS);
        if (loanDetailsJson != null) {
            return new Gson().fromJson(loanDetailsJson, USerLoanModel.class);
        }
        return null;
    }

    /**
     * Exact calendar-date match against today, compared as formatted yyyy-MM-dd strings; null or
     * unparsable input gives false.
     */
    private boolean isToday(String date) {
        if (date == null) {
            return false;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date emiDate = dateFormat.parse(date);
            Date today = new Date();
            String todayFormatted = dateFormat.format(today);
            String emiDateFormatted = dateFormat.format(emiDate);
            return todayFormatted.equals(emiDateFormatted);
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Month number of the instalment due today, counting the first EMI month as 1:
     * ChronoUnit.MONTHS counts whole months, so a first EMI date exactly three months back gives 3
     * and returns 4.
     */
    private int getCurrentMonth(String firstEMIDate) {
        try {
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
            LocalDate emiDate = LocalDate.parse(firstEMIDate, formatter);
            LocalDate today = LocalDate.now();
            long monthsBetween = ChronoUnit.MONTHS.between(emiDate, today);
            // A first EMI date still in the future gives zero or fewer months and is lifted to 1.
            return Math.max(1, (int) monthsBetween + 1); // Ensure at least 1 month is counted
        } catch (Exception e) {
            Log.e("GetLoanDetailsDailyWorker", "Error parsing firstEMIDate: " + firstEMIDate, e);
            // A null date also lands here, since LocalDate.parse throws on it.
            return 1; // Default to 1 month if parsing fails
        }
    }

    /**
     * Queues a ServiceWorker that starts serviceClass at the next occurrence of hour:minute in
     * local time.
     */
    private void scheduleService(Context context, Class<?> serviceClass, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);

        // Run at 15:00 with a 13:00 target, today's 13:00 has passed, so the target moves to
        // tomorrow's 13:00 and the delay below is about 22 hours.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DATE, 1); // Schedule for the next day if the time has already passed
        }

        long delay = calendar.getTimeInMillis() - System.currentTimeMillis();

        // The class name goes in under "service_class", the key ServiceWorker reads to load and
        // start the service.
        OneTimeWorkRequest serviceRequest = new OneTimeWorkRequest.Builder(ServiceWorker.class)
                .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                .setInputData(new Data.Builder().putString("service_class", serviceClass.getName()).build())
                .build();

        // This is a plain enqueue rather than unique work, so each call adds its own request
        // alongside any that are already pending.
        WorkManager.getInstance(context).enqueue(serviceRequest);
    }
}
