/*
 * Feeds a RecyclerView five fixed cards, one per position: the overall rating text, a stacked line
 * chart of negative, neutral and positive volume, a nested list of platform profiles, and two pie
 * charts for review sources and sentiment split. The constructor runs makeDataForAreaChart, which
 * turns the three entry lists into cumulative values and records the largest one. When the volume
 * card binds, it reads those lists, the baseline in root and maxValue. Each setter swaps one input
 * and calls notifyDataSetChanged so every card rebinds. The two pie cards share companion helpers
 * that blank the slice values and build one legend row per slice.
 */
package com.miviro.miviRoBussiness.adapters

import android.content.Context
import android.graphics.Color
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.github.mikephil.charting.utils.ColorTemplate
import com.github.mikephil.charting.utils.ViewPortHandler
import com.miviro.miviRoBussiness.MyMarkerView
import com.miviro.miviRoBussiness.R
import com.miviro.miviRoBussiness.models.Profile
import com.miviro.miviRoBussiness.models.Rating
import com.miviro.miviRoBussiness.models.SentimentStat
import com.miviro.miviRoBussiness.models.SourceStat
import com.miviro.miviRoBussiness.utilities.MyFillFormatter
import com.miviro.miviRoBussiness.utilities.MyLineLegendRenderer
import com.miviro.miviRoBussiness.utilities.SimpleDividerItemDecoration

import io.realm.OrderedRealmCollection
import io.realm.RealmList

import java.text.DecimalFormat

/*
 * Adapter for the chart cards displayed on the dashboard
 */
class DashboardAdapter(private val mContext: Context, private var mOverallRating: Rating?, private var mData: RealmList<Profile>?, private val mSourceStats: OrderedRealmCollection<SourceStat>, private var mSentimentStat: SentimentStat?, private var entries: HashMap<String, ArrayList<Entry>>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Largest stacked y value seen by makeDataForAreaChart; the volume card sets the left axis top
     * 20 above it.
     */
    private var maxValue = 0f
    /**
     * One (x, 0) entry per neutral point, used as the zero baseline the neutral fill draws down
     * to.
     */
    val root = ArrayList<Entry>()
    /**
     * Groups thousands for the review count, e.g. 1234567 becomes "1,234,567", with the separator
     * taken from the default locale.
     */
    internal var formatter = DecimalFormat("#,###,###")
    init {
        makeDataForAreaChart()
    }

    /**
     * Stacks the series in place, changing the Entry objects inside the map the caller passed.
     * Worked example at one index: neutral 3, positive 2 and negative 1 become positive 5 and
     * negative 6, so maxValue ends at 6. Points are paired by list index, not by x value, so the
     * three lists have to line up point for point.
     */
    private fun makeDataForAreaChart() {

        val negativeEntries: ArrayList<Entry>? = entries["negative"]
        val neutralEntries: ArrayList<Entry>? = entries["neutral"]
        val positiveEntries: ArrayList<Entry>? = entries["positive"]

        var i = 0

        // Tracks the max value and builds a zero baseline for the neutral fill
        if (neutralEntries != null) {
            for (calendarEntry in neutralEntries) {
                if (maxValue < calendarEntry.y) {
                    maxValue = calendarEntry.y
                }
                root.add(Entry(calendarEntry.x, 0f))
                i++
            }
        }

        // y values for the positive area chart are neutral + positive
        if (positiveEntries != null) {
            // i walks the same list as calendarEntry; a positive point with no neutral point at
            // that index gets 0 added and keeps its raw value.
            i = 0
            for (calendarEntry in positiveEntries) {
                entries["positive"]!![i].y = entries["positive"]!![i].y + (neutralEntries?.getOrNull(i)?.y
                        ?: 0f)
                if (maxValue < entries["positive"]!![i].y) {
                    maxValue = entries["positive"]!![i].y
                }
                i++
            }
        }

        // y values for the negative area chart are negative + neutral + positive
        if (negativeEntries != null) {
            // This must run after the positive pass, because it adds the already stacked positive
            // value and not the raw one; if positive is shorter or absent, 0 is added instead.
            i = 0
            for (calendarEntry in negativeEntries) {
                entries["negative"]!![i].y = entries["negative"]!![i].y + (entries["positive"]?.getOrNull(i)?.y
                        ?: 0f)
                if (maxValue < entries["negative"]!![i].y) {
                    maxValue = entries["negative"]!![i].y
                }
                i++
            }
        }
    }

    /**
     * Each setter stores one input and redraws all five cards, because the adapter reports no
     * per-item changes.
     */
    fun setSentimentStat(stat: SentimentStat) {
        mSentimentStat = stat
        notifyDataSetChanged()
    }

    fun setOverallRating(rating: Rating) {
        mOverallRating = rating
        notifyDataSetChanged()
    }

    /**
     * Replaces the map and rebuilds the stacked values. maxValue starts again from 0, so the axis
     * top follows the new data.
     */
    fun setEntries(entries: HashMap<String, ArrayList<Entry>>) {
        this.entries = entries
        maxValue = 0f
        makeDataForAreaChart()
        notifyDataSetChanged()
    }

    fun setProfileData(data: RealmList<Profile>) {
        mData = data
        notifyDataSetChanged()
    }

    /*
     * Initialises the layouts for the chart cards depending on view type
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        // getItemViewType returns the position, so positions 0 to 3 pick the first four layouts.
        // Any other type falls to else, which with five items is only position 4, the sentiment
        // card.
        return when (viewType) {
            0 -> {
                // Inflated with the parent for layout params but not attached, since the
                // RecyclerView attaches the view itself.
                val view = layoutInflater.inflate(R.layout.dashboard_card_overall_stats, parent, false)
                OverallStatsCard(view)
            }
            1 -> {
                val view = layoutInflater.inflate(R.layout.dashboard_card_volume, parent, false)
                VolumeSourceCard(view)
            }
            2 -> {
                val view = layoutInflater.inflate(R.layout.dashboard_card_platform_stats, parent, false)
                PlatformStatsCard(view)
            }
            3 -> {
                val dashboardLayout = layoutInflater.inflate(R.layout.dashboard_card_top_review_source_stats, parent, false)
                TopReviewSourceStatsCard(dashboardLayout)
            }
            else -> {
                val view = layoutInflater.inflate(R.layout.dashboard_card_review_sentiment_stats, parent, false)
                ReviewSentimentStatsCard(view)
            }
        }
    }

    /**
     * Dispatches on the holder's class, not on the position; each card reads the adapter's current
     * field at the moment it is bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is OverallStatsCard) {
            holder.bind(mOverallRating)
        } else if (holder is PlatformStatsCard) {
            holder.bind(mContext, mData)
        } else if (holder is TopReviewSourceStatsCard) {
            holder.bind(mSourceStats)
        } else if (holder is ReviewSentimentStatsCard) {
            holder.bind(mSentimentStat)
        } else if (holder is VolumeSourceCard) {
            holder.bind()
        }
    }

    /**
     * Fixed at five, one card per view type, whichever inputs are still null.
     */
    override fun getItemCount(): Int {
        return 5
    }

    override fun getItemViewType(position: Int): Int {
        return position
    }

    /**
     * Declared inner so bind can use the adapter's formatter.
     */
    inner class OverallStatsCard(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.average_ratings_text)
        lateinit var averageRatingsText: TextView

        @BindView(R.id.total_ratings_text)
        lateinit var totalRatingsText: TextView

        init {
            ButterKnife.bind(this, itemView)
        }

        /**
         * A null rating leaves both texts as they were. The average gets two decimals, e.g. 4.256
         * becomes "4.26". reviewCount must be non-null here, or !! throws.
         */
        fun bind(overallRating: Rating?) {
            if (overallRating != null) {
                val formattedRating = String.format("%.2f", overallRating.averageRating)
                averageRatingsText.text = formattedRating
                totalRatingsText.text = formatter.format(overallRating.reviewCount!!.toLong())
            }
        }
    }

    inner class PlatformStatsCard(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.platforms_recyclerview)
        lateinit var platformsList: RecyclerView

        private lateinit var platformListAdapter: PlatformListAdapter

        init {
            ButterKnife.bind(this, itemView)
        }

        /**
         * Throws if data is null. The divider and the layout manager are set on the first bind only.
         */
        fun bind(context: Context, data: OrderedRealmCollection<Profile>?) {

            // A new PlatformListAdapter is built on every bind, so the nested list always shows
            // the data just passed; a null data argument throws at !!.
            platformListAdapter = PlatformListAdapter(context, data!!)
            platformsList.adapter = platformListAdapter
            // The layout manager doubles as a first-bind flag. Without this check, each rebind of
            // the recycled holder would add another divider decoration.
            if (platformsList.layoutManager == null) {
                val divider = SimpleDividerItemDecoration(context,
                        SimpleDividerItemDecoration.VERTICAL_LIST, 64, 0)
                platformsList.addItemDecoration(divider)
                platformsList.layoutManager = LinearLayoutManager(context)
            }
        }

    }

    /**
     * Declared inner so it can read entries, root, maxValue and mContext from the adapter.
     */
    inner class VolumeSourceCard(itemView: View) : RecyclerView.ViewHolder(itemView), OnChartValueSelectedListener {
        @BindView(R.id.volumeChart)
        lateinit var chart: LineChart

        init {
            ButterKnife.bind(this, itemView)
        }

        /**
         * Only logs the picked entry plus the visible and full axis ranges; the chart itself is
         * left unchanged.
         */
        override fun onValueSelected(e: Entry?, h: Highlight?) {

            Log.i("Entry selected", e.toString())

            Log.i("LOW HIGH", "low: " + chart.lowestVisibleX + ", high: " + chart.highestVisibleX)

            Log.i("MIN MAX", "xMin: " + chart.xChartMin + ", xMax: " + chart.xChartMax + ", yMin: " + chart.yChartMin + ", yMax: " + chart.yChartMax)
        }

        override fun onNothingSelected() {

        }

        /**
         * Reconfigures the whole chart on every bind. It reads entries, root and maxValue as
         * already stacked by makeDataForAreaChart, so those must be up to date before the card is
         * bound.
         */
        fun bind() {

            chart.setBackgroundColor(Color.WHITE)

            chart.description.isEnabled = false

            // enable touch gestures
            chart.setTouchEnabled(true)

            // set listeners
            chart.onChartValueSelectedListener = this
            chart.setDrawGridBackground(false)


            // create a custom MarkerView (extend MarkerView) and specify the layout
            // to use for it
            val mv = MyMarkerView(mContext, R.layout.custom_marker_view)
            mv.setChartView(chart) // For bounds control
            chart.marker = mv // Set the marker to the chart

            // no markers or highlight; dragging on, scaling off
            chart.setDrawMarkers(false)
            chart.highlightValue(null)
            chart.isDragEnabled = true

            chart.isScaleEnabled = false
            chart.setPinchZoom(false)

            val xAxis = chart.xAxis
            chart.xAxis.setDrawLabels(false)
            xAxis.enableGridDashedLine(10f, 10f, 0f)

            val leftAxis = chart.axisLeft

            val rightAxis = chart.axisRight
            rightAxis.isEnabled = false

            leftAxis.enableGridDashedLine(10f, 10f, 0f)
            // The axis runs from 0 to maxValue plus 20; a stacked peak of 6 gives a 0 to 26 axis.
            leftAxis.axisMaximum = maxValue + 20
            leftAxis.axisMinimum = 0f
            // limit lines are drawn behind data (and not on top)
            val ll1 = LimitLine(9f, "Index 10")
            ll1.lineWidth = 4f
            ll1.enableDashedLine(10f, 10f, 0f)
            ll1.labelPosition = LimitLine.LimitLabelPosition.RIGHT_BOTTOM
            ll1.textSize = 10f

            leftAxis.setDrawLimitLinesBehindData(true)
            xAxis.setDrawLimitLinesBehindData(true)

            // add data
            setData()
            // draw points over time
            chart.animateX(1500)
            // get the legend
            val l = chart.legend
            // draw legend entries as lines
            l.form = Legend.LegendForm.LINE
            l.setDrawInside(false)

            // Replaces the default line renderer after the data is set. The new renderer gets the
            // chart's own animator and view port handler, so it follows the same animation and
            // scaling state.
            chart.renderer = MyLineLegendRenderer(chart, chart.animator, chart.viewPortHandler)
        }

        /**
         * Builds one LineDataSet per series from the already stacked lists. The lower fill edges
         * below only line up because each stacked series sits on top of the one it fills down to.
         */
        private fun setData() {
            val dataSets = ArrayList<ILineDataSet>()

            val set1 = LineDataSet(entries["negative"], "Negative")
            set1.color = Color.RED
            set1.setCircleColor(Color.RED)
            set1.fillColor = Color.RED
            set1.setDrawFilled(true)
            set1.setDrawValues(false)

            val set2 = LineDataSet(entries["neutral"], "Neutral")
            set2.color = Color.YELLOW
            set2.setCircleColor(Color.YELLOW)
            set2.fillColor = Color.YELLOW
            set2.setDrawFilled(true)
            set2.setDrawValues(false)

            val set3 = LineDataSet(entries["positive"], "Positive")
            set3.color = Color.GREEN
            set3.setCircleColor(Color.GREEN)
            set3.fillColor = Color.GREEN
            set3.setDrawFilled(true)
            set3.setDrawValues(false)
            // The lower edge of the positive area is the neutral line.
            set3.fillFormatter = MyFillFormatter(set2)


            // Each area fills down to the line of the set below it, so the areas stack
            set1.fillFormatter = MyFillFormatter(set3)

            // The neutral area fills down to the zero baseline
            set2.fillFormatter = MyFillFormatter(LineDataSet(root, ""))

            dataSets.add(set1) // add the datasets
            dataSets.add(set2)
            dataSets.add(set3)

            // create a data object with the datasets
            val data = LineData(dataSets)
            chart.data = data
        }
    }

    inner class TopReviewSourceStatsCard(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.top_review_sources_chart)
        lateinit var topReviewSourcesChart: CustomPieChart


        init {
            ButterKnife.bind(this, itemView)
        }

        /**
         * Makes one slice per SourceStat, sized by its percentage and labelled with its label and
         * that percentage, e.g. label "Web" with 40 gives "Web 40%". The slice values are blanked
         * further down, so that text only appears in the custom legend.
         */
        fun bind(sourceStats: OrderedRealmCollection<SourceStat>) {
            val entries = ArrayList<PieEntry>()
            for (sourceStat in sourceStats) {
                entries.add(PieEntry(sourceStat.percentage.toFloat(), sourceStat.label + " " + sourceStat.percentage + "%"))
            }

            val set = PieDataSet(entries, " ")
            // The legend squares read these colours back by index, so slice i and legend row i
            // share a colour.
            set.setColors(ColorTemplate.MATERIAL_COLORS, 255)
            val data = PieData(set)
            data.setValueTextSize(12f)
            data.setValueTextColor(ContextCompat.getColor(mContext, R.color.grey_100))

            setEmptyValueFormatter(set)
            topReviewSourcesChart.setDrawEntryLabels(false)
            val description = Description()
            description.text = ""
            topReviewSourcesChart.description = description
            topReviewSourcesChart.data = data
            topReviewSourcesChart.setUsePercentValues(false)
            topReviewSourcesChart.setDrawCenterText(false)

            initCustomLegend(itemView, entries, set)

        }
    }

    inner class ReviewSentimentStatsCard(itemView: View) : RecyclerView.ViewHolder(itemView) {

        @BindView(R.id.review_sentiment_stats_chart)
        lateinit var reviewSentimentChart: CustomPieChart


        init {
            ButterKnife.bind(this, itemView)
        }

        /**
         * A null stat yields an empty data set, and the legend is cleared to no rows.
         */
        fun bind(stat: SentimentStat?) {
            val cardEntries = ArrayList<PieEntry>()

            if (stat != null) {
                Log.d("TAG", "SentimentStat: positive - " + stat.positive +
                        "\n negative - " + stat.negative +
                        "\n neutral: " + stat.neutral)
                // Zero counts are skipped, so no empty slice or legend row appears. Each label
                // rounds count times 100 over total: positive 3 of total 8 gives 37.5, which
                // rounds to 38, so the label reads "Positive 38%". Rounded labels need not sum to
                // 100; three equal thirds show 33 each.
                if (stat.positive != 0)
                    cardEntries.add(PieEntry(stat.positive.toFloat(), "Positive " + Math.round(stat.positive * 100f / stat.total) +"%"))

                if (stat.neutral != 0)
                    cardEntries.add(PieEntry(stat.neutral.toFloat(), "Neutral " + Math.round(stat.neutral * 100f / stat.total) +"%"))

                if (stat.negative != 0)
                    cardEntries.add(PieEntry(stat.negative.toFloat(), "Negative " + Math.round(stat.negative * 100f / stat.total) +"%"))
            } else {
                Log.d("TAG", "SentimentStat NULL")
            }


            val set = PieDataSet(cardEntries, " ")
            set.setColors(ColorTemplate.MATERIAL_COLORS, 255)
            val data = PieData(set)

            data.setValueTextSize(12f)
            data.setValueTextColor(ContextCompat.getColor(mContext, R.color.grey_100))
            setEmptyValueFormatter(set)

            reviewSentimentChart.setDrawEntryLabels(false)
            val description = Description()
            description.text = ""
            reviewSentimentChart.description = description
            reviewSentimentChart.data = data
            reviewSentimentChart.setUsePercentValues(true)

            initCustomLegend(itemView, cardEntries, set)
        }
    }

    // Shared helpers for the pie chart cards
    companion object {
        /**
         * The card layout must contain a legendContainer. The container is emptied first so a
         * rebind does not duplicate rows. Row l takes entry l's label and the data set's colour at
         * index l.
         */
        fun initCustomLegend(itemView: View, entries: ArrayList<PieEntry>, set: PieDataSet) {
            val legendContainer = itemView.findViewById<ViewGroup>(R.id.legendContainer)
            legendContainer.removeAllViews()
            val inflater = itemView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            // populate the view based on the data
            for (l in 0 until entries.size) {
                // Inflated against legendContainer for its layout params, but not attached until
                // the addView call below.
                val legendItem = inflater.inflate(R.layout.legend_item, legendContainer, false) as LinearLayout

                val legendLabel = legendItem.findViewById<TextView>(R.id.legendLabel)
                val legendColor = legendItem.findViewById<View>(R.id.legendSquare)
                legendLabel.text = entries[l].label
                legendColor.setBackgroundColor(set.getColor(l))
                legendContainer.addView(legendItem)
            }
        }

        /**
         * Returns an empty string for every value, so no numbers are drawn on the slices.
         */
        fun setEmptyValueFormatter(set: PieDataSet) {
            set.valueFormatter = object : IValueFormatter {
                override fun getFormattedValue(value: Float, entry: Entry?, dataSetIndex: Int, viewPortHandler: ViewPortHandler?): String {
                    return ""
                }
            }
        }
    }


}
