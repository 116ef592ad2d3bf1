/*
 * Part of the backend replacement (a stand-in for the app's server, not the real one).
 */
package com.zenralix.backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Jobs and resumes (spec 07): the resume attribute lists (getResumeAttribute, 600), publishing and
 * editing a job (addJob 122, updateJob 901) and its detail (getJobBySn 506), applying for it with my
 * resume (applyJob 124), publishing and editing my resume (addResume 120, updateResume 903) and
 * reading it (getResume 902, getResumeBySn 504), my jobs that received resumes (getMyJobsByResume
 * 908) and the resumes one of them received (getResumeByJob 909). The nearby lists and my jobs
 * (getNearJob 505, getNearResume 503, getMyJobs 900) belong to spec 06; they can read the records
 * through Data (state.area(JobArea.Data.class)) and its row helpers.
 * <p>
 * The app URL-encodes the text fields itself before the form encoding, so those are decoded once
 * more here (spec 07 §5.6); text, paging, place and pictures are RimArea's helpers. Requests send
 * workFormEnum "0"/"1" and genderEnum "0"/"1"; details answer workForm "fullTime"/"partTime" and
 * gender "male"/"female", list rows workForm 0/1 (§5.7).
 */
public class JobArea implements Area {

	/** This area's records, one per backend. */
	public static class Data {
		/** The backend's attribute lists, {id, name} (ResumeAttrBean's names). */
		public final List<Map<String, Object>> educations = attrs("初中及以下", "高中", "中专", "大专", "本科", "硕士及以上");
		public final List<Map<String, Object>> works = attrs("不限", "应届生", "1-3年", "3-5年", "5年以上");
		public final List<Map<String, Object>> salaries = attrs("面议", "2000以下", "2000-3000", "3000-5000", "5000-8000", "8000以上");
		public final List<Map<String, Object>> jobKinds = attrs("服务员", "厨师", "销售", "司机", "文员", "技工");
		/** Jobs by jobSn (JobBySnBean's names; "_owner" = publisher's mobileNum, "_resumes" = resumeSns applied). */
		public final Map<String, Map<String, Object>> jobs = new LinkedHashMap<>();
		/** Resumes by resumeSn (ResumeBySnBean's names; "_owner" = the member's mobileNum). */
		public final Map<String, Map<String, Object>> resumes = new LinkedHashMap<>();

		/** A new, empty job of this member, dated now. */
		public Map<String, Object> newJob(State state, Map<String, Object> owner) {
			Map<String, Object> job = new LinkedHashMap<>();
			job.put("jobSn", "J" + state.nextId());
			job.put("modifyDate", now());
			job.put("images", new ArrayList<Map<String, Object>>());
			job.put("_owner", owner.get("mobileNum"));
			job.put("_resumes", new ArrayList<String>());
			jobs.put((String) job.get("jobSn"), job);
			return job;
		}

		/** A new, empty resume of this member, dated now. */
		public Map<String, Object> newResume(State state, Map<String, Object> owner) {
			Map<String, Object> resume = new LinkedHashMap<>();
			resume.put("resumeSn", "R" + state.nextId());
			resume.put("modifyDate", now());
			resume.put("images", new ArrayList<Map<String, Object>>());
			resume.put("_owner", owner.get("mobileNum"));
			resumes.put((String) resume.get("resumeSn"), resume);
			return resume;
		}

		/** The member's resume, or null. */
		public Map<String, Object> resumeOf(Map<String, Object> member) {
			for (Map<String, Object> resume : resumes.values()) {
				if (resume.get("_owner").equals(member.get("mobileNum"))) {
					return resume;
				}
			}
			return null;
		}

		/** A job as a list row (NearJobBean's names but distance). */
		public static Map<String, Object> jobRow(Map<String, Object> job) {
			return row(job, "jobSn", "name", "modifyDate", "address", "resumeExpectedSalaryName");
		}

		/** A resume as a list row (ResumeByJobBean's names; NearResumeBean's but distance). */
		public static Map<String, Object> resumeRow(Map<String, Object> resume) {
			return row(resume, "resumeSn", "name", "modifyDate", "jobAreaName", "resumeExpectedSalaryName");
		}

		@SuppressWarnings("unchecked")
		private static Map<String, Object> row(Map<String, Object> record, String... names) {
			Map<String, Object> row = new LinkedHashMap<>();
			for (String name : names) {
				row.put(name, record.get(name));
			}
			row.put("workForm", "fullTime".equals(record.get("workForm")) ? 0 : 1);
			List<Map<String, Object>> images = (List<Map<String, Object>>) record.get("images");
			if (!images.isEmpty()) {
				row.put("thumbnail", images.get(0).get("thumbnail"));
			}
			return row;
		}
	}

	@Override
	public void register(Backend backend) {
		backend.post("getResumeAttribute", this::getResumeAttribute);
		backend.post("addJob", r -> saveJob(r, false));
		backend.post("updateJob", r -> saveJob(r, true));
		backend.post("getJobBySn", this::getJobBySn);
		backend.post("applyJob", this::applyJob);
		backend.post("addResume", r -> saveResume(r, false));
		backend.post("updateResume", r -> saveResume(r, true));
		backend.post("getResumeBySn", this::getResumeBySn);
		backend.post("getResume", this::getResume);
		backend.post("getMyJobsByResume", this::getMyJobsByResume);
		backend.post("getResumeByJob", this::getResumeByJob);
	}

	/** ResumeAttrEntity: educations, work experiences, salaries and job kinds. */
	Object getResumeAttribute(Backend.Request request) {
		Data data = request.state.area(Data.class);
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appResumeAttrs", data.educations);
		reply.put("appResumeWorks", data.works);
		reply.put("appSalaries", data.salaries);
		reply.put("appResumeJobs", data.jobKinds);
		return reply;
	}

	/** BaseEntity: adds a job of the member, or (update) changes the member's job sn. */
	Object saveJob(Backend.Request request, boolean update) {
		Data data = request.state.area(Data.class);
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> job = null;
		if (update) {
			job = data.jobs.get(request.get("sn"));
			if (job == null) {
				return Backend.reply(false, "该招聘信息不存在");
			}
			if (!job.get("_owner").equals(member.get("mobileNum"))) {
				return Backend.reply(false, "只能修改自己发布的招聘信息");
			}
		}
		String[][] texts = { { "name", "职位名称" }, { "companyName", "公司名称" }, { "peopleNumber", "招聘人数" },
				{ "address", "工作地点" }, { "description", "职位描述" }, { "linkMan", "联系人" }, { "linkNum", "联系电话" } };
		Map<String, String> values = new LinkedHashMap<>();
		for (String[] text : texts) {
			values.put(text[0], RimArea.text(request, text[0]));
			if (RimArea.empty(values.get(text[0]))) {
				return Backend.reply(false, text[1] + "不能为空");
			}
		}
		String workForm = workForm(request.get("workFormEnum"));
		Map<String, Object> education = attr(data.educations, request.get("resumeEducationId"));
		Map<String, Object> experience = attr(data.works, request.get("resumeWorkExperienceId"));
		Map<String, Object> salary = attr(data.salaries, request.get("resumeExpectedSalaryId"));
		if (workForm == null || education == null || experience == null || salary == null) {
			return Backend.reply(false, workForm == null ? "请选择工作性质" : education == null ? "请选择最高学历"
					: experience == null ? "请选择工作经验" : "请选择薪资待遇");
		}
		if (!update) {
			job = data.newJob(request.state, member);
		}
		job.put("name", values.get("name"));
		job.put("companyName", values.get("companyName"));
		job.put("workForm", workForm);
		job.put("peopleNumber", values.get("peopleNumber"));
		RimArea.place(request, job, values.get("address"));
		put(job, "resumeEducation", education);
		put(job, "resumeWorkExperience", experience);
		put(job, "resumeExpectedSalary", salary);
		job.put("des", values.get("description"));
		job.put("linkMan", values.get("linkMan"));
		job.put("linkNum", values.get("linkNum"));
		return Backend.reply(true, update ? "修改成功" : "发布成功");
	}

	/** JobBySnEntity: the job; publishMember tells whether apiKey is its publisher's. */
	Object getJobBySn(Backend.Request request) {
		Map<String, Object> job = request.state.area(Data.class).jobs.get(request.get("jobSn"));
		if (job == null) {
			return Backend.reply(false, "该招聘信息不存在");
		}
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		Map<String, Object> appJob = State.view(job);
		appJob.put("publishMember", member != null && job.get("_owner").equals(member.get("mobileNum")));
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appJob", appJob);
		return reply;
	}

	/** BaseEntity: sends the member's resume to the job. */
	@SuppressWarnings("unchecked")
	Object applyJob(Backend.Request request) {
		Data data = request.state.area(Data.class);
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> job = data.jobs.get(request.get("jobSn"));
		if (job == null) {
			return Backend.reply(false, "该招聘信息不存在");
		}
		if (job.get("_owner").equals(member.get("mobileNum"))) {
			return Backend.reply(false, "不能申请自己发布的职位");
		}
		Map<String, Object> resume = data.resumeOf(member);
		if (resume == null) {
			return Backend.reply(false, "请先发布简历");
		}
		List<String> applied = (List<String>) job.get("_resumes");
		if (applied.contains(resume.get("resumeSn"))) {
			return Backend.reply(false, "您已申请过该职位");
		}
		applied.add((String) resume.get("resumeSn"));
		return Backend.reply(true, "申请成功");
	}

	/** BaseEntity: adds the member's one resume, or (update) changes the member's resume sn. */
	Object saveResume(Backend.Request request, boolean update) {
		Data data = request.state.area(Data.class);
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> resume = data.resumeOf(member);
		if (update) {
			resume = data.resumes.get(request.get("sn"));
			if (resume == null) {
				return Backend.reply(false, "该简历不存在");
			}
			if (!resume.get("_owner").equals(member.get("mobileNum"))) {
				return Backend.reply(false, "只能修改自己的简历");
			}
		} else if (resume != null) {
			return Backend.reply(false, "每人只能发布一条简历信息");
		}
		String[][] texts = { { "name", "姓名" }, { "birth", "出生年月" }, { "address", "居住地址" }, { "linkNum", "联系电话" },
				{ "jobAreaName", "求职区域" }, { "evaluation", "自我评价" } };
		Map<String, String> values = new LinkedHashMap<>();
		for (String[] text : texts) {
			values.put(text[0], RimArea.text(request, text[0]));
			if (RimArea.empty(values.get(text[0]))) {
				return Backend.reply(false, text[1] + "不能为空");
			}
		}
		String gender = "0".equals(request.get("genderEnum")) ? "male" : "1".equals(request.get("genderEnum")) ? "female" : null;
		String workForm = workForm(request.get("workFormEnum"));
		Map<String, Object> education = attr(data.educations, request.get("resumeEducationId"));
		Map<String, Object> experience = attr(data.works, request.get("resumeWorkExperienceId"));
		Map<String, Object> salary = attr(data.salaries, request.get("resumeExpectedSalaryId"));
		Map<String, Object> kind = attr(data.jobKinds, request.get("resumeJobId"));
		if (gender == null || workForm == null || education == null || experience == null || salary == null || kind == null) {
			return Backend.reply(false, gender == null ? "请选择性别" : workForm == null ? "请选择工作形式"
					: education == null ? "请选择最高学历" : experience == null ? "请选择工作经验"
					: salary == null ? "请选择期望薪资" : "请选择期望职位");
		}
		if (!update) {
			resume = data.newResume(request.state, member);
		}
		resume.put("name", values.get("name"));
		resume.put("gender", gender);
		resume.put("birth", values.get("birth"));
		put(resume, "resumeEducation", education);
		put(resume, "resumeWorkExperience", experience);
		resume.put("linkNum", values.get("linkNum"));
		RimArea.place(request, resume, values.get("address"));
		resume.put("workForm", workForm);
		put(resume, "resumeExpectedSalary", salary);
		put(resume, "resumeJob", kind);
		resume.put("jobAreaName", values.get("jobAreaName"));
		resume.put("evaluation", values.get("evaluation"));
		resume.put("isPublish", !"0".equals(request.get("isPublish")));
		resume.put("images", RimArea.images(request.get("paths")));
		return Backend.reply(true, update ? "修改成功" : "发布成功");
	}

	/** ResumeBySnEntity: the resume sn (anyone may read it by its number). */
	Object getResumeBySn(Backend.Request request) {
		return resumeReply(request.state.area(Data.class).resumes.get(request.get("sn")), "该简历不存在");
	}

	/** ResumeBySnEntity: the member's own resume. */
	Object getResume(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		return resumeReply(request.state.area(Data.class).resumeOf(member), "您还没有发布简历");
	}

	private static Object resumeReply(Map<String, Object> resume, String missing) {
		if (resume == null) {
			return Backend.reply(false, missing);
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put("appResume", State.view(resume));
		return reply;
	}

	/** NearJobEntity: the member's jobs that received resumes, a page of them (spec 07 §5.9). */
	@SuppressWarnings("unchecked")
	Object getMyJobsByResume(Backend.Request request) {
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> job : request.state.area(Data.class).jobs.values()) {
			if (job.get("_owner").equals(member.get("mobileNum")) && !((List<String>) job.get("_resumes")).isEmpty()) {
				rows.add(Data.jobRow(job));
			}
		}
		return page(request, rows, "appJobLists", "暂无收到简历的招聘信息");
	}

	/** ResumeByJobEntity: the resumes sent to the member's job sn, a page of them. */
	@SuppressWarnings("unchecked")
	Object getResumeByJob(Backend.Request request) {
		Data data = request.state.area(Data.class);
		Map<String, Object> member = request.state.member(request.get("apiKey"));
		if (member == null) {
			return Backend.reply(false, "请先登录");
		}
		Map<String, Object> job = data.jobs.get(request.get("sn"));
		if (job == null || !job.get("_owner").equals(member.get("mobileNum"))) {
			return Backend.reply(false, "该招聘信息不存在");
		}
		List<Map<String, Object>> rows = new ArrayList<>();
		for (String resumeSn : (List<String>) job.get("_resumes")) {
			rows.add(Data.resumeRow(data.resumes.get(resumeSn)));
		}
		return page(request, rows, "appResumeLists", "该职位暂无简历");
	}

	/** The page pageNumber (from 1) of rows under name; an empty page answers success false. */
	private static Object page(Backend.Request request, List<Map<String, Object>> rows, String name, String none) {
		List<Map<String, Object>> shown = RimArea.page(request, rows);
		if (shown.isEmpty()) {
			return Backend.reply(false, RimArea.number(request.get("pageNumber")) <= 1 ? none : "没有更多了");
		}
		Map<String, Object> reply = Backend.reply(true, "");
		reply.put(name, new ArrayList<>(shown));
		return reply;
	}

	private static String workForm(String workFormEnum) {
		return "0".equals(workFormEnum) ? "fullTime" : "1".equals(workFormEnum) ? "partTime" : null;
	}

	private static Map<String, Object> attr(List<Map<String, Object>> attrs, String id) {
		for (Map<String, Object> attr : attrs) {
			if (String.valueOf(attr.get("id")).equals(id)) {
				return attr;
			}
		}
		return null;
	}

	/** prefix + "Id" (as a String) and prefix + "Name" of an attribute. */
	private static void put(Map<String, Object> record, String prefix, Map<String, Object> attr) {
		record.put(prefix + "Id", String.valueOf(attr.get("id")));
		record.put(prefix + "Name", attr.get("name"));
	}

	private static List<Map<String, Object>> attrs(String... names) {
		List<Map<String, Object>> attrs = new ArrayList<>();
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> attr = new LinkedHashMap<>();
			attr.put("id", i + 1);
			attr.put("name", names[i]);
			attrs.add(attr);
		}
		return attrs;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
